/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

/** Holds the defaults for loading images: the image shown when loading fails and the pixel format. */
public class BitmapUtils {
    private int defaultLoadFailedImage;
    private Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.defaultLoadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.defaultBitmapConfig = config;
        return this;
    }
}
