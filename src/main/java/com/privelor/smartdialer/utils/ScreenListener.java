/*
 * Turns the system's screen broadcasts into calls on a ScreenStateListener. The constructor only
 * makes the receiver. begin stores the listener and then registers the receiver on the given
 * context, after which the inner receiver forwards each matching action to the stored listener.
 */
package com.privelor.smartdialer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on or off and the user unlocking it.
 */
public class ScreenListener {
    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * Registers for SCREEN_ON, SCREEN_OFF and USER_PRESENT; listener gets each of them from then
     * on.
     */
    public void begin(ScreenStateListener listener) {
        // The listener is stored before registration, so a broadcast that arrives right after
        // registering never finds it null.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at run time, like
        // this one.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the three registered ones is ignored.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // USER_PRESENT arrives after the keyguard is dismissed, later than SCREEN_ON.
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
