/*
 * Static helper shared by the Robolectric tests. It holds one Telpad server and every launched
 * MainActivity, and it starts the app from its launcher intent. It replaces blocking waits with
 * loops that idle the main looper in 50 ms slices and also sleep 50 ms each, so looper time keeps
 * pace with the real time spent by the app's network threads. Tests call startTelpad and a launch
 * method, then poll with waitUntil or awaitReceived. They must call tearDown after each test,
 * which cancels keypad timers, stops the server and releases the IM client.
 */
package com.privelor.smartdialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.KeyboardDial;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.event.IMClientManager;
import com.privelor.smartdialer.utils.SpUtil;
import com.privelor.smartdialer.view.CustomAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import telpad.Telpad;

/**
 * The tests' host: starts the app as Android does, plays the TELPAD stand-in, and keeps the main
 * looper running in step with real time while background threads talk to the stand-in.
 */
public final class Host {
    /**
     * Only the server from startTelpad is kept here, and tearDown stops only that one.
     */
    private static Telpad telpad;
    /**
     * Every activity launchController built since the last tearDown, kept so their keypad timers
     * can be cancelled.
     */
    private static final List<MainActivity> launched = new ArrayList<MainActivity>();

    private Host() {
    }

    public static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** The TELPAD stand-in with its shipped data, listening on 127.0.0.1. */
    public static Telpad startTelpad() throws Exception {
        // A relative path resolves against the working directory, so tests must run where
        // stubs/telpad is found.
        telpad = new Telpad(new File("stubs/telpad/telpad.json"));
        telpad.start();
        return telpad;
    }

    public static void saveIp(String ip) {
        // Written to the same preferences file and mode that saved reads, so the next launch uses
        // this address.
        SpUtil.putSPValue(app(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", ip);
    }

    public static String saved(String key) {
        // A missing key yields the empty string, which launchLoggedIn uses to tell whether a name
        // is saved yet.
        return SpUtil.getSPValue(app(), BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, key, "");
    }

    /** MainActivity from the launcher intent, with the TELPAD IP saved as 127.0.0.1. */
    public static MainActivity launch() {
        saveIp("127.0.0.1");
        return launchController().get();
    }

    /**
     * MainActivity from the launcher intent, with the saved TELPAD IP as it stands. The host can
     * play the app's ring, as a phone can.
     */
    public static ActivityController<MainActivity> launchController() {
        // Registers empty media info for the raw ring's android.resource URI, so ShadowMediaPlayer
        // knows that data source when the app plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app().getPackageName() + "/" + R.raw.iphone_alamr), new ShadowMediaPlayer.MediaInfo());
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        launched.add(controller.get());
        return controller;
    }

    /** Launches, then waits until the login to the stand-in is answered and the name is saved. */
    public static MainActivity launchLoggedIn(final Telpad telpad) {
        final MainActivity activity = launch();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold: connected, a name saved and at least one line logged by the
                // server.
                return activity.isConnect() && !saved("name").isEmpty() && !telpad.received().isEmpty();
            }
        }, 10000);
        return activity;
    }

    /** Runs the main looper for ms of real time. */
    public static void run(long ms) {
        // Wall-clock bound: each step takes at least 50 ms, so run(200) makes at most four steps,
        // and fewer when steps are slow.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            // The condition is checked before each step, so an already true condition returns
            // without advancing the looper; the timeout is checked only after a false result.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                step();
            }
        } catch (AssertionError e) {
            // The timeout's own AssertionError passes through; any other exception from the
            // condition is wrapped into one.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the stand-in has received a line containing text. */
    public static void awaitReceived(final Telpad telpad, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All received lines are scanned on every poll, so a line that arrived before this
                // call also counts.
                for (String line : telpad.received()) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
    }

    private static void step() {
        // Moves the looper's clock 50 ms forward, then sleeps 50 ms so background threads get
        // matching real time; an interrupt fails the test.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A TELPAD message as the IM SDK hands it to the app (ChatTransDataEventImpl broadcasts it). */
    public static void receive(Context context, int type, String message) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("type", type);
        json.addProperty("message", message);
        // The JSON of type and message is handed straight to the IM client's transfer listener,
        // then the main looper is drained so posted work has run before return.
        IMClientManager.getInstance(context).getTransDataListener().onTransBuffer("fp", 0, json.toString());
        ShadowLooper.idleMainLooper();
    }

    /** What the host does with a started service: creates it, binds it when asked, starts it. */
    public static <T extends android.app.Service> T startService(Class<T> serviceClass, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(serviceClass, intent);
        // onBind is called before create to obtain the binder, which is registered so the app's
        // bindService gets it; then the service is created and started with flags 0 and start id
        // 1.
        IBinder binder = controller.get().onBind(intent);
        if (binder != null) {
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), serviceClass), binder);
        }
        return controller.create().startCommand(0, 1).get();
    }

    /** Runs code that ends the process with System.exit; returns true when it tried to. */
    @SuppressWarnings("removal")
    public static boolean triesToExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed, including restoring the previous manager in finally, except
        // exit, which throws; a SecurityException leaving code therefore means System.exit was
        // called.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Stops the stand-in and the IM SDK, and what else would end with the app's process (the
     * keypad's status timer), so the next test starts clean.
     */
    public static void tearDown() {
        try {
            // Fields are looked up by name, so renaming keyboard_dial or timer makes every
            // teardown fail with AssertionError.
            Field keyboard = MainActivity.class.getDeclaredField("keyboard_dial");
            Field timer = KeyboardDial.class.getDeclaredField("timer");
            keyboard.setAccessible(true);
            timer.setAccessible(true);
            for (MainActivity activity : launched) {
                // Activities whose keyboard_dial is still null have no timer to cancel.
                if (keyboard.get(activity) != null) {
                    ((Timer) timer.get(keyboard.get(activity))).cancel();
                }
            }
            launched.clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (telpad != null) {
            telpad.stop();
            telpad = null;
        }
        // The IM client from getInstance and BaseApplication.mSocket are static and outlive the
        // activity, so they are reset for the next test.
        IMClientManager.getInstance(app()).release();
        CustomAlertDialog.dismissDialog();
        BaseApplication.mSocket = null;
    }
}
