/*
 * Posts and clears the incoming-call notification, and shows two fixed OK-only alert dialogs about
 * the TELPAD. Both dialog methods go through showMessage, which checks CustomAlertDialog.isShow
 * first. The notification path creates its channel in the same call that posts, so no setup step
 * has to run before sendNotification.
 */
package com.privelor.smartdialer.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.view.CustomAlertDialog;

/**
 * The app's notifications and its two TELPAD message dialogs.
 */
public class DialogUtil {
    private static final String CHANNEL_ID = "smartdialer_call_in";
    private static final String CHANNEL_NAME = "Incoming calls";
    /**
     * All incoming-call notifications share this id, so a new call replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFY_ID_CALL_IN = 1;

    /**
     * Cancels every notification this app has posted.
     */
    public static void cleanNotifyMessage(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification of this app, not only the one with NOTIFY_ID_CALL_IN.
        manager.cancelAll();
    }

    /**
     * Posts the incoming-call notification for number; tapping it brings MainActivity to the
     * front. On API 26+ it goes through the app's notification channel.
     */
    @SuppressWarnings("deprecation")
    public static void sendNotification(String number, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        // The intent is built like a launcher intent, so a tap brings the app's existing task to
        // the front instead of pushing another MainActivity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls;
        // FLAG_IMMUTABLE meets the Android 12+ requirement to state mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no second channel, so doing it on
            // every post still leaves one channel, whose importance is fixed once it exists.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Below API 26 there are no channels, so the high priority is set on the notification
            // itself.
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(R.drawable.app_logo)
                .setContentTitle("Incoming call")
                .setContentText(number)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID_CALL_IN, builder.build());
    }

    /**
     * Tells the user that the TELPAD refused this phone the permission (OK closes it). Shown
     * only when no other alert dialog is up.
     */
    public static void showMessagePermission(Context context) {
        showMessage(context, "Permission denied", "The TELPAD has refused the permission.");
    }

    /**
     * Tells the user that the connection to the TELPAD is lost (OK closes it). Shown only when no
     * other alert dialog is up.
     */
    public static void showServiceDisconnects(Context context) {
        showMessage(context, "No connection to TELPAD", "The connection to the TELPAD has been lost.");
    }

    private static void showMessage(Context context, String title, String message) {
        // A message asked for while any CustomAlertDialog is showing is dropped, not queued.
        if (CustomAlertDialog.isShow()) {
            return;
        }
        CustomAlertDialog.showDialog(context, title, message, "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
