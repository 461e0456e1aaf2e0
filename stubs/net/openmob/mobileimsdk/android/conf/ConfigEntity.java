package net.openmob.mobileimsdk.android.conf;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Where the server listens. The app sets both fields before it logs in.
 */
public class ConfigEntity {

    /** Server address; null until the app sets it. */
    public static String serverIP = null;

    /** Server UDP port. */
    public static int serverUDPPort = 0;
}
