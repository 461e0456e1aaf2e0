/*
 * Keeps at most one app alert dialog in a static field. showDialog dismisses the previous dialog,
 * builds and stores the new one, and attaches a dismiss listener. That listener clears the field
 * when its own dialog goes away, so isShow turns false after a button tap or a back press.
 */
package com.privelor.smartdialer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog. Only one is shown at a time: showing a new one dismisses the old one.
 * Both buttons report to the same listener with DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; a null button text leaves that button out.
 */
public class CustomAlertDialog {

    private static AlertDialog dialog;

    public static void showDialog(Context context, String message, String positive,
            String negative, DialogInterface.OnClickListener listener) {
        showDialog(context, null, message, positive, negative, listener);
    }

    public static void showDialog(Context context, String title, String message, String positive,
            String negative, DialogInterface.OnClickListener listener) {
        // The previous dialog is dismissed first, so dialogs shown through this class never stack.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        final AlertDialog newDialog = builder.create();
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismiss callbacks are delivered through a handler, so an old dialog's callback
                // can run after a newer dialog has been stored. The identity check stops it from
                // clearing the newer one.
                if (dialog == newDialog) {
                    dialog = null;
                }
            }
        });
        dialog = newDialog;
        newDialog.show();
    }

    /** Whether the dialog is on screen. */
    public static boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            AlertDialog old = dialog;
            // The field is cleared before dismiss, so this dialog's own listener has nothing left
            // to clear.
            dialog = null;
            if (old.isShowing()) {
                old.dismiss();
            }
        }
    }
}
