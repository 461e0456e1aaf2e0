/*
 * Thin wrappers that build an explicit Intent for a class and start it from the given Context. The
 * for-result variants need that Context to be an Activity, so that the result returns to it.
 */
package com.privelor.smartdialer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's screens. The Context passed is the calling Activity.
 */
public class IntentUtil {

    public static void gotoActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * The result comes back to the calling Activity's onActivityResult with requestCode.
     */
    public static void gotoActivityForResult(Context context, Class<?> cls, int requestCode) {
        // The cast throws ClassCastException when context is not an Activity, for example an
        // Application or Service context.
        Intent intent = new Intent(context, cls);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * As gotoActivityForResult(Context, Class, int), with bundle as the started screen's extras.
     */
    public static void gotoActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        // Copies the bundle's entries into the intent's extras; the rest works as in the
        // three-argument variant.
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
