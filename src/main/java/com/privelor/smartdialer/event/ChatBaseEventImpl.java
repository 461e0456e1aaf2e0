/*
 * Passes two SDK callbacks on to the app. The two setters attach the receivers of these events,
 * and while a receiver is unset its callback only logs. The link-closed broadcast carries a
 * SocketMessage under Custom.MSGKEY, so receivers read the message type from that extra.
 */
package com.privelor.smartdialer.event;

import android.content.Intent;
import android.util.Log;

import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

import java.util.Observer;

/**
 * Login results go to the observer that the login screen set; a closed link is broadcast to the
 * screens as a type 40 (NOTIFICATION_MSG_NETWORK_ERROR) message.
 */
public class ChatBaseEventImpl implements ChatBaseEvent {
    private final static String TAG = ChatBaseEventImpl.class.getSimpleName();

    private MainActivity mainGUI = null;
    private Observer loginOkForLaunchObserver = null;

    @Override
    public void onLoginMessage(int dwUserId, int dwErrorCode) {
        Log.d(TAG, "login result: userId=" + dwUserId + ", code=" + dwErrorCode);
        if (loginOkForLaunchObserver != null) {
            // The Observable argument is null; the observer gets only the error code, boxed as an
            // Integer.
            loginOkForLaunchObserver.update(null, dwErrorCode);
        }
    }

    @Override
    public void onLinkCloseMessage(int dwErrorCode) {
        Log.d(TAG, "link closed, code=" + dwErrorCode);
        if (mainGUI != null) {
            SocketMessage message = new SocketMessage();
            message.setType(Custom.NOTIFICATION_MSG_NETWORK_ERROR);
            Intent broadCast = new Intent(Custom.CONNECT_ACTIVE);
            broadCast.putExtra(Custom.MSGKEY, message);
            // Sent through the activity as an ordinary broadcast, so every screen that has
            // registered for Custom.CONNECT_ACTIVE and is resumed receives it.
            mainGUI.sendBroadcast(broadCast);
        }
    }

    public ChatBaseEventImpl setMainGUI(MainActivity mainGUI) {
        // Returns this to allow chaining.
        this.mainGUI = mainGUI;
        return this;
    }

    public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver) {
        this.loginOkForLaunchObserver = loginOkForLaunchObserver;
    }
}
