/*
 * Each callback writes one debug line under the class's simple name, so lost and delivered
 * messages can be traced by fingerprint in the log.
 */
package com.privelor.smartdialer.event;

import android.util.Log;

import com.privelor.smartdialer.activity.MainActivity;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

import java.util.List;

/**
 * Delivery reports of the messages sent with QoS; they are only logged.
 */
public class MessageQoSEventImpl implements MessageQoSEvent {
    private final static String TAG = MessageQoSEventImpl.class.getSimpleName();

    @Override
    public void messagesLost(List<String> lostFingerPrints) {
        // Receives the fingerprints of messages reported lost; the whole list goes into one line.
        Log.d(TAG, "messages lost: " + lostFingerPrints);
    }

    @Override
    public void messagesBeReceived(String theFingerPrint) {
        // Called once per message whose receipt was confirmed.
        Log.d(TAG, "message received by the TELPAD: " + theFingerPrint);
    }

    public MessageQoSEventImpl setMainGUI(MainActivity mainGUI) {
        return this;
    }
}
