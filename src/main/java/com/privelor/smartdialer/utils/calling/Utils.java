/*
 * Holds a static check of the running Android version against API level 13.
 */
package com.privelor.smartdialer.utils.calling;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    /** True on Android 3.2 (API 13) and later. */
    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
