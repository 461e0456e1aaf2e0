/*
 * Runs the whole app instead of asserting anything. It launches MainActivity through Host with a
 * chosen IP, then pumps the main looper while starting whatever services the app asked for, and
 * finally dumps the visible screen as text and as a PNG. Robolectric only records startService
 * calls, so the loop here is what actually starts the services, taking one recorded intent per
 * pass. Native graphics mode and the fixed 360x640 dp qualifiers give the decor view a real size
 * and real pixels for the screenshot.
 */
package com.privelor.smartdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privelor.smartdialer.activity.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): Robolectric as the Android host. The host creates BaseApplication,
 * starts MainActivity from its launcher intent with the TELPAD IP saved as a user would
 * (-Dtelpad.ip, default 127.0.0.1), runs the services the app starts, keeps the main looper going
 * for -Dstart.seconds seconds, then prints the texts on the screen and saves target/start-screen.png.
 * Not part of the test run: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The IP is saved before launch so MainActivity finds it at start; the telpad.ip property
        // overrides the local default.
        Host.saveIp(System.getProperty("telpad.ip", "127.0.0.1"));
        Activity activity = Host.launchController().get();
        // start.seconds is read in whole seconds, so with the default of 8 the loop ends 8000 ms
        // after this line.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            // Each pass takes only one recorded start, so several queued services start on
            // successive 100 ms passes.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                startService(started);
            }
            // This runs main-looper work posted within the next 100 ms of the looper clock, and
            // the sleep below gives background threads 100 ms of real time to make progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("== Screen texts:");
        printTexts(activity.getWindow().getDecorView());
        // A dialog has its own window, so its texts are not under the activity's decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // fill it with rendered pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void startService(Intent intent) throws ClassNotFoundException {
        // The recorded component's class name is turned back into a Class so Host can create and
        // start that service; the raw cast accepts any service type.
        Host.startService((Class) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, so no text under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and since a TextView is not a ViewGroup the recursion stops at
        // it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
