package net.openmob.mobileimsdk.android.event;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Login and link events. Called on the main thread.
 */
public interface ChatBaseEvent {

    /** The login answer: the user id and 0, or -1 and the refusal code. */
    void onLoginMessage(int dwUserId, int dwErrorCode);

    /** The server stopped answering the keep-alives; the login is dropped. */
    void onLinkCloseMessage(int dwErrorCode);
}
