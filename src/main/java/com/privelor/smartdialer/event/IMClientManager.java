/*
 * Keeps one instance per process, which initialises ClientCoreSDK and registers a base-event, a
 * data and a QoS listener with it. The getters return null until initMobileIMSDK has run. release
 * clears the flag, so the next initMobileIMSDK starts again with new listener objects.
 */
package com.privelor.smartdialer.event;

import android.content.Context;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

/**
 * Sets up the IM client SDK once and holds the three listeners it reports to.
 */
public class IMClientManager {
    private static IMClientManager instance = null;

    private boolean init = false;
    private Context context = null;
    private ChatTransDataEventImpl transDataListener = null;
    private ChatBaseEventImpl baseEventListener = null;
    private MessageQoSEventImpl messageQoSListener = null;

    public static IMClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMClientManager(context);
        }
        return instance;
    }

    private IMClientManager(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed on first
        // use is not held for the life of the process.
        this.context = context.getApplicationContext();
    }

    public void initMobileIMSDK() {
        // Repeated calls do nothing until release; after release, listener references taken
        // earlier from the getters are no longer the ones registered with the SDK.
        if (!init) {
            ClientCoreSDK.getInstance().init(this.context);
            baseEventListener = new ChatBaseEventImpl();
            transDataListener = new ChatTransDataEventImpl();
            messageQoSListener = new MessageQoSEventImpl();
            ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);
            ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
            init = true;
        }
    }

    public void release() {
        ClientCoreSDK.getInstance().release();
        init = false;
    }

    public ChatTransDataEventImpl getTransDataListener() {
        return transDataListener;
    }

    public ChatBaseEventImpl getBaseEventListener() {
        return baseEventListener;
    }

    public MessageQoSEventImpl getMessageQoSListener() {
        return messageQoSListener;
    }
}
