package com.privelor.smartdialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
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

    /**
     * Reads key from the preferences file; the type of defValue (String, Integer, Boolean, Long or
     * Float) picks the getter. Any other defValue is returned as is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSPValue(Context context, String file, int mode, String key, T defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, mode);
        Object value = defValue;
        if (defValue instanceof String) {
            value = sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        }
        return (T) value;
    }

    /**
     * Stores value under key (String, Integer, Boolean, Long or Float; anything else is stored as
     * its text) and writes the file at once.
     */
    public static void putSPValue(Context context, String file, int mode, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, mode).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /**
     * This phone's IPv4 address as text (the first one that is not a loopback address), or null
     * when it has none.
     */
    public static String getHostIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getHostIP", e);
        }
        return null;
    }
}
