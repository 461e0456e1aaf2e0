package net.openmob.mobileimsdk.android.event;

import java.util.List;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Delivery reports of the messages sent with QoS. Called on the main thread.
 */
public interface MessageQoSEvent {

    /** Messages the server did not acknowledge in time, by fingerprint. */
    void messagesLost(List<String> lostFingerPrints);

    /** The server acknowledged the message with this fingerprint. */
    void messagesBeReceived(String theFingerPrint);
}
