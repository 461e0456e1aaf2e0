/*
 * Drives MainActivity under Robolectric against a local Telpad server to check login, the refused
 * and unanswered login dialogs, the no-network dialog, the connection status on the keypad,
 * entering the server address by hand or by a scanned QR code, and the double-back exit. Each test
 * starts the server and the app through Host, then polls with Host.waitUntil. That method advances
 * the main looper in step with real time, so the app's background socket threads can reach the
 * server meanwhile. tearDown must clear capture.frame and run Host.tearDown so that no server,
 * timer or scanner image carries over into the next test.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karics.library.zxing.android.CaptureActivity;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.utils.IpAddressEdit;
import com.privelor.smartdialer.view.CustomAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import telpad.Telpad;

/** Log in, connection status, IP by hand, IP by QR code, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectTest {

    @After
    public void tearDown() {
        // scannedIpIsSavedAndUsedToLogIn points this property at its temporary QR image before
        // building CaptureActivity; clearing it keeps that path out of later tests.
        System.clearProperty("capture.frame");
        Host.tearDown();
    }

    @Test
    public void loginSendsModelAndSavesTelpadName() throws Exception {
        Telpad telpad = Host.startTelpad();
        // launchLoggedIn returns only once the app reports connected, a name is saved and the
        // server has logged at least one line, so the checks below run after a completed login.
        MainActivity activity = Host.launchLoggedIn(telpad);

        // Polled rather than checked once, since launchLoggedIn only guarantees that some line
        // arrived, not this type-93 one.
        Host.awaitReceived(telpad, "\"type\":93");
        assertEquals("TELPAD Office", Host.saved("name"));
        assertTrue(telpad.received().toString().contains("/getTelpadName"));
        assertFalse(CustomAlertDialog.isShow());
    }

    @Test
    public void unansweredLoginOffersRetryThatLogsIn() throws Exception {
        final MainActivity activity = Host.launch();
        Host.waitUntil(dialogTitled("No connection to TELPAD"), 9000);

        Host.startTelpad();
        // The server is started before the positive button is pressed so the retry finds it
        // listening; the activity must then report connected within 8 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isConnect();
            }
        }, 8000);
    }

    @Test
    public void refusedLoginShowsItsCode() throws Exception {
        Telpad telpad = Host.startTelpad();
        // With refuseLoginCode set to 5, the test expects a Reminder dialog whose message ends in
        // code=5 and no connection.
        telpad.refuseLoginCode = 5;
        MainActivity activity = Host.launch();
        Host.waitUntil(dialogTitled("Reminder"), 8000);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("code=5"));
        assertFalse(activity.isConnect());
    }

    @Test
    public void noNetworkShowsNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no network before the activity is
        // launched.
        shadowOf(manager).setActiveNetworkInfo(null);
        Host.launch();
        Host.waitUntil(dialogTitled("Network not available"), 4000);
    }

    @Test
    public void keypadShowsStatusAndLinkLoss() throws Exception {
        Telpad telpad = Host.startTelpad();
        final MainActivity activity = Host.launchLoggedIn(telpad);
        // textIs trims before comparing, so padding around the status text does not matter.
        final TextView status = (TextView) activity.findViewById(R.id.txt_promat);
        Host.waitUntil(textIs(status, "Connected: TELPAD Office"), 6000);
        // While connected, tapping img_connect_nos opens the device details dialog; dismissing it
        // lets the link-loss dialog become the latest one that dialogTitled inspects.
        activity.findViewById(R.id.img_connect_nos).performClick();
        assertTrue(dialogMessage().contains("Device name:\t\tTELPAD Office"));
        CustomAlertDialog.dismissDialog();

        // Stopping the server drops the link; the dialog, the connection flag and the status text
        // must each change within their timeouts.
        telpad.stop();
        Host.waitUntil(dialogTitled("No connection to TELPAD"), 12000);
        assertFalse(activity.isConnect());
        Host.waitUntil(textIs(status, "No connection to TELPAD"), 5000);
        // With no connection the same tap shows only a toast instead of the details dialog.
        activity.findViewById(R.id.img_connect_nos).performClick();
        assertEquals("No connection to TELPAD", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedIpIsSavedAndUsedToLogIn() throws Exception {
        Telpad telpad = Host.startTelpad();
        // A different address is saved first, so the final assertion proves the typed one replaced
        // it.
        Host.saveIp("127.0.0.9");
        MainActivity activity = Host.launchController().get();
        activity.findViewById(R.id.txt_edit_ip).performClick();
        // Robolectric does not run the started activity: the intent is taken, IpAddressEdit is
        // built from it by hand, and its result is fed back with receiveResult as Android would on
        // return.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        IpAddressEdit editor = Robolectric.buildActivity(IpAddressEdit.class, started).setup().get();
        ((TextView) editor.findViewById(R.id.ip_edit_num)).setText("127.0.0.1");
        editor.findViewById(R.id.okBtn).performClick();

        // The editor must finish with result code 9, and that same code is handed back to
        // MainActivity.
        assertEquals(9, shadowOf(editor).getResultCode());
        shadowOf(activity).receiveResult(started, 9, shadowOf(editor).getResultIntent());
        assertEquals("127.0.0.1", Host.saved("ip"));
        Host.awaitReceived(telpad, "login");
    }

    @Test
    public void scannedIpIsSavedAndUsedToLogIn() throws Exception {
        Telpad telpad = Host.startTelpad();
        Host.saveIp("127.0.0.9");
        MainActivity activity = Host.launchController().get();

        activity.findViewById(R.id.tab_img_saosao).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Set before CaptureActivity is built, because the scanner has already set its result by
        // the end of setup, as the RESULT_OK assertion right after it shows.
        System.setProperty("capture.frame", qrImage("127.0.0.1").getPath());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("127.0.0.1", Host.saved("ip"));
        Host.awaitReceived(telpad, "login");
    }

    @Test
    public void secondBackWithinTwoSecondsLogsOutAndExits() throws Exception {
        Telpad telpad = Host.startTelpad();
        final MainActivity activity = Host.launchLoggedIn(telpad);
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The same back event is dispatched twice in quick succession: the first must only show
        // the exit hint, and the second must call System.exit, which triesToExit intercepts, and
        // must send logout to the server.
        assertFalse(Host.triesToExit(new Runnable() {
            public void run() {
                activity.dispatchKeyEvent(back);
            }
        }));
        assertEquals(activity.getString(R.string.hint_exit_application), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.triesToExit(new Runnable() {
            public void run() {
                activity.dispatchKeyEvent(back);
            }
        }));
        Host.awaitReceived(telpad, "logout");
    }

    /**
     * Encodes the text as a 200×200 QR matrix, draws it one pixel per cell into an RGB image and
     * writes it as PNG to a new temp file whose path the scanner test passes on.
     */
    private static File qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set cells become black and clear cells white, which gives a dark-on-light code.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * String.valueOf turns a missing message into the text null instead of throwing; a missing
     * dialog still fails in shadowOf.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * True only while the latest AlertDialog is showing with exactly this title; an older dialog
     * with that title stops counting once another is created.
     */
    private static Callable<Boolean> dialogTitled(final String title) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        };
    }

    private static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().trim().equals(text);
            }
        };
    }
}
