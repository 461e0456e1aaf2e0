/*
 * Holds one PendingIntent shared between two methods. onStartCommand creates it and registers it
 * with AlarmManager, and onDestroy cancels the alarm through the same object. The null check keeps
 * repeated start commands from rescheduling.
 */
package com.privelor.smartdialer.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Keeps ExampleService running: an alarm starts it every minute, the first time one second after
 * this service starts. The alarm is cancelled when this service is destroyed.
 */
public class AlarmFakeService extends Service {
    private static final long INTERVAL_MS = 60 * 1000;
    private PendingIntent pendingIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command schedules the alarm; later ones return without moving the
        // first fire time.
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getService(this, 0, new Intent(this, ExampleService.class),
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; the first fire is now plus 1000 ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000,
                    INTERVAL_MS, pendingIntent);
        }
        // START_STICKY asks the system to recreate this service after it is killed; the new
        // instance's pendingIntent is null, so the alarm is scheduled again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling needs a PendingIntent that matches the scheduled one; here it is the very
        // same object.
        if (pendingIntent != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
        super.onDestroy();
    }
}
