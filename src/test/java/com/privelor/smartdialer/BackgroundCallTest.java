/*
 * Feeds MainActivity messages as if they came from the TELPAD while the app is not in front, and
 * checks the effects outside the activity: the saved TELPAD name, the app's alert dialog, posted
 * notifications, the wake lock and started activities. Host.receive hands a typed message straight
 * to an activity, while telpad.push has the running Telpad send one itself.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.view.CustomAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.Callable;

import telpad.Telpad;

/** An incoming call (83) and a new TELPAD name (91) while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCallTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void nameMessageFetchesNameAgainAndClosesAlert() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // A different name is seeded here so the wait below can only pass once the name has been
        // fetched again.
        SpUtil.putSPValue(Host.app(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "name", "old");
        Host.receive(activity, 40, ""); // an alert for 667 to close
        assertTrue(CustomAlertDialog.isShow());

        telpad.push("{\"type\":91,\"message\":\"\"}");
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The new saved name and the closed alert must both hold at the same time.
                return Host.saved("name").equals("TELPAD Office") && !CustomAlertDialog.isShow();
            }
        }, 6000);
    }

    @Test
    public void callInNotifiesWhenLockedElseBringsMainToFront() {
        MainActivity activity = Host.launch();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // Activities started during launch are dropped, so the checks below see only what the call
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();

        // Restricted input mode makes the keyguard report locked, and in that state the call is
        // only notified: one notification carrying the number, the latest wake lock no longer
        // held, and no activity started.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        Host.receive(activity, 83, "0301234567");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("0301234567", shadowOf(posted.get(0)).getContentText());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // When unlocked, the same call starts MainActivity with FLAG_ACTIVITY_NEW_TASK and posts
        // no second notification.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        Host.receive(activity, 83, "0301234567");
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
