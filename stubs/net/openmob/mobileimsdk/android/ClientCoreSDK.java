/*
 * A lazily created singleton holding the logged-in user id and the three listeners, which
 * LocalUDPDataSender reads and updates. Its init does nothing, not even for a null context,
 * whereas MobileIMSDK's init keeps the application context for the SDK's later work.
 */
package net.openmob.mobileimsdk.android;

import android.content.Context;

import net.openmob.mobileimsdk.android.core.LocalUDPSocketProvider;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Holds the login state and the event listeners. The UDP work is done in the core package.
 */
public class ClientCoreSDK {

    private static ClientCoreSDK instance = null;

    private volatile int currentUserId = -1;
    private volatile ChatTransDataEvent chatTransDataEvent = null;
    private volatile ChatBaseEvent chatBaseEvent = null;
    private volatile MessageQoSEvent messageQoSEvent = null;

    public static synchronized ClientCoreSDK getInstance() {
        if (instance == null) {
            instance = new ClientCoreSDK();
        }
        return instance;
    }

    private ClientCoreSDK() {
    }

    /** Nothing to set up here; the app calls it before logging in. */
    public void init(Context context) {
    }

    /** Drops the login and closes the local socket; the keep-alive stops with the login. */
    public void release() {
        currentUserId = -1;
        LocalUDPSocketProvider.getInstance().closeLocalUDPSocket();
    }

    /** The user id the server gave at login, or -1 when not logged in. */
    public int getCurrentUserId() {
        return currentUserId;
    }

    /** Set by the core package when a login is answered, refused, logged out or lost. */
    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setChatTransDataEvent(ChatTransDataEvent chatTransDataEvent) {
        this.chatTransDataEvent = chatTransDataEvent;
    }

    public ChatTransDataEvent getChatTransDataEvent() {
        return chatTransDataEvent;
    }

    public void setChatBaseEvent(ChatBaseEvent chatBaseEvent) {
        this.chatBaseEvent = chatBaseEvent;
    }

    public ChatBaseEvent getChatBaseEvent() {
        return chatBaseEvent;
    }

    public void setMessageQoSEvent(MessageQoSEvent messageQoSEvent) {
        this.messageQoSEvent = messageQoSEvent;
    }

    public MessageQoSEvent getMessageQoSEvent() {
        return messageQoSEvent;
    }
}
