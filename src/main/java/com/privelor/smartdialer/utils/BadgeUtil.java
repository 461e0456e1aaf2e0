/*
 * Pushes an unread count to the launcher icon in two ways at once. It writes the notification's
 * number and broadcasts the count with this app's package and launch activity, so whichever of the
 * two the device's launcher reads gets the same value.
 */
package com.privelor.smartdialer.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The launcher badge (unread count on the app icon).
 */
public class BadgeUtil {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Sets count as the notification's number, which launchers that show notification dots use,
     * and sends the badge-count broadcast that some other launchers read.
     */
    public static void setBadgeCount(Notification notification, Context context, int count) {
        // This affects the badge only once the caller posts the notification; this method does not
        // post it.
        notification.number = count;

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the app has no launch activity, the class-name extra is left out and the broadcast
        // carries only the count and the package.
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getClassName());
        }
        context.sendBroadcast(intent);
    }
}
