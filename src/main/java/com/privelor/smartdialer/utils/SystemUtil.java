/*
 * Reports identity details of the device and the app: a per-install UUID kept in the phoneInfo
 * preferences, two MAC addresses read in different ways, and the app's version name. Each method
 * reaches the app through BaseApplication.getBaseApplication() instead of taking a Context.
 */
package com.privelor.smartdialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.privelor.smartdialer.activity.BaseApplication;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;

/**
 * Facts about this phone and this app. All use BaseApplication.getBaseApplication().
 */
public class SystemUtil {
    private static final String TAG = SystemUtil.class.getSimpleName();
    private static final String SP_FILE = "phoneInfo";
    private static final String SP_KEY_UUID = "uuid";

    /**
     * This install's id: a random UUID made on the first call and kept in the preferences, so
     * every later call returns the same text.
     */
    public static synchronized String getUUID() {
        SharedPreferences sp = BaseApplication.getBaseApplication().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String uuid = sp.getString(SP_KEY_UUID, null);
        // synchronized means two first calls cannot each generate and store a different id, and
        // commit finishes the write before the id is returned.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(SP_KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * The MAC address that the Wi-Fi service reports (newer systems give a fixed placeholder).
     */
    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getBaseApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null connection info gives null.
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The hardware address of the Wi-Fi interface (wlan0) as "aa:bb:cc:dd:ee:ff"; null when it is
     * not readable.
     */
    public static String getPhoneMac() {
        try {
            // getByName returns null when no interface is named wlan0, and getHardwareAddress may
            // return null when the address cannot be read; both cases end as null.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            return wlan == null ? null : formatMac(wlan.getHardwareAddress());
        } catch (SocketException e) {
            Log.e(TAG, "getPhoneMac", e);
            return null;
        }
    }

    private static String formatMac(byte[] address) {
        // A null or empty hardware address, as for interfaces without one, gives null.
        if (address == null || address.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            // A colon goes before every byte but the first, so six bytes give 17 characters.
            if (sb.length() > 0) {
                sb.append(':');
            }
            // The mask turns the signed byte into the range 0 to 255, so each byte prints as two
            // lowercase hex digits: 0x0A gives "0a" and -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * versionName of this app from the package manager; "" if the package cannot be read.
     */
    public static String getCurrentVersionName() {
        Context context = BaseApplication.getBaseApplication();
        try {
            // Flags 0 ask for no extra package details; only versionName is used, and it can
            // itself be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getCurrentVersionName", e);
            return "";
        }
    }
}
