/*
 * Reads and writes string values in named SharedPreferences files, and finds this device's IPv4
 * address by walking its network interfaces. The preference methods open the file by name on every
 * call, so any file or key name works without setup.
 */
package com.privelor.smartdialer.utils;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * SharedPreferences access by file name, and this phone's IP address.
 */
public class SpUtil {
    private static final String TAG = SpUtil.class.getSimpleName();

    /** Reads key from the preferences file; defValue when it is not there. */
    public static String getSPValue(Context context, String file, int mode, String key, String defValue) {
        return context.getSharedPreferences(file, mode).getString(key, defValue);
    }

    /** Stores value under key and writes the file at once. */
    public static void putSPValue(Context context, String file, int mode, String key, String value) {
        // commit writes to disk synchronously and returns only after the write; its success flag
        // is ignored here.
        context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
    }

    /**
     * This phone's IPv4 address as text (the first one that is not a loopback address), or null
     * when it has none.
     */
    public static String getHostIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, hence the
            // check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first match in enumeration order wins. For example, with lo holding a
                    // loopback address and wlan0 an IPv4 address, lo's is skipped and wlan0's is
                    // returned; IPv6 addresses are never returned.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On failure the error is logged and null is returned, the same as when there is no
            // address.
            Log.e(TAG, "getHostIP", e);
        }
        return null;
    }
}
