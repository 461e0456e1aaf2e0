/*
 * Checks the keep-alive chain MainActivity starts, PhoneService and AlarmFakeService, and the
 * clearing of notifications and the badge on resume. Robolectric records started and stopped
 * service intents without running them, so the test builds each service from its recorded intent
 * and fires the scheduled alarm by hand. launch saves an IP through Host before the activity
 * controller is launched.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.service.AlarmFakeService;
import com.privelor.smartdialer.service.ExampleService;
import com.privelor.smartdialer.service.PhoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** Keep-alive services, notifications and badge. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void alarmKeepsExampleServiceRunningUntilMainIsDestroyed() throws Exception {
        final ActivityController<MainActivity> main = launch();
        ShadowApplication app = shadowOf(Host.app());
        // Started services come out in start order; the first is PhoneService and is not needed
        // here.
        app.getNextStartedService(); // PhoneService
        Intent alarm = app.getNextStartedService();

        // The host runs the started service, then fires its alarm.
        ServiceController<AlarmFakeService> alarmService = Robolectric.buildService(AlarmFakeService.class, alarm)
                .create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm's PendingIntent must start ExampleService.
        alarms.peekNextScheduledAlarm().operation.send();
        Intent example = app.getNextStartedService();
        assertEquals(ExampleService.class.getName(), example.getComponent().getClassName());

        // Creating, starting and destroying ExampleService makes it start itself again.
        Robolectric.buildService(ExampleService.class, example).create().startCommand(0, 1).destroy();
        assertEquals(ExampleService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // Destroying the activity must lead it to try to exit, and must stop PhoneService, then
        // AlarmFakeService, in that order.
        assertTrue(Host.triesToExit(new Runnable() {
            public void run() {
                main.pause().stop().destroy();
            }
        }));
        assertEquals(PhoneService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(AlarmFakeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // The host destroys the stopped service: its alarm goes.
        alarmService.destroy();
        // Once AlarmFakeService is destroyed, no alarm is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void resumeClearsNotificationsAndBadge() {
        ActivityController<MainActivity> main = launch();
        MainActivity activity = main.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With restricted input mode on, a type 83 message posts exactly one notification.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Host.receive(activity, 83, "0301234567");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Cleared, so the search below sees only broadcasts sent during the resume.
        shadowOf(Host.app()).clearBroadcastIntents();

        main.pause().resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent badge = null;
        // Keeps the last badge broadcast, which must carry a count of 0.
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    private static ActivityController<MainActivity> launch() {
        // The loopback address is saved before the activity is launched.
        Host.saveIp("127.0.0.1");
        return Host.launchController();
    }
}
