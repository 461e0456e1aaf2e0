/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

/** The app only sets its image-loading defaults (the image shown when loading fails, the pixel format). */
public class BitmapUtils {
    /**
     * Every argument is dropped here, whereas xUtils keeps the context and both defaults for later
     * image loads.
     */
    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        return this;
    }
}
