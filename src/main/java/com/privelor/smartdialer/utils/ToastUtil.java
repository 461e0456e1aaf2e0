/*
 * Shows message in a short-duration Android toast, created and shown in one call from the given
 * context.
 */
package com.privelor.smartdialer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
