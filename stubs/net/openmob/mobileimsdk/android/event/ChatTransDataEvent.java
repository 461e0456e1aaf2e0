package net.openmob.mobileimsdk.android.event;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Data received from the server side. Called on the main thread.
 */
public interface ChatTransDataEvent {

    /** A data message from user fromUserId, with its fingerprint. */
    void onTransBuffer(String fingerPrintOfProtocal, int fromUserId, String dataContent);

    /** An error reported by the server. */
    void onErrorResponse(int errorCode, String errorMsg);
}
