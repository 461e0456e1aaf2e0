/*
 * Lazily builds one BitmapUtils for the whole process and returns it on every call.
 */
package com.privelor.smartdialer.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * The one BitmapUtils the app shares.
 */
public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    /**
     * Made on the first call with the application context; later calls return the same instance.
     */
    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        // synchronized keeps two first calls on different threads from making two instances; the
        // application context keeps the shared instance from holding an Activity.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return bitmapUtils;
    }
}
