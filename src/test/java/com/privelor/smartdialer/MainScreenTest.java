/*
 * Checks how MainActivity reacts to JSON messages from a Telpad server: the link alert and call
 * gating, the volume bar in both directions, stored call log entries, and the switch to the keypad
 * on an incoming call. It reuses KeypadTest.push, sent, text and addContact, so each push returns
 * only after the app has relayed and handled the message. press moves the SeekBar with key
 * presses, and entry builds the body of a type 89 call log message.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.privelor.smartdialer.activity.KeyboardDial;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.view.CustomAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import telpad.Telpad;

/** Main screen messages, TELPAD volume. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void linkAndLineMessagesSetUsableAndAlert() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // Type 40 opens a CustomAlertDialog titled "No connection to TELPAD", and CallNumber then
        // only toasts "operation failed !".
        KeypadTest.push(telpad, 40, "");
        assertTrue(CustomAlertDialog.isShow());
        assertEquals("No connection to TELPAD", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        activity.CallNumber("100", "Front desk");
        assertEquals("operation failed !", ShadowToast.getTextOfLatestToast());
        // Type 667 closes the alert.
        KeypadTest.push(telpad, 667, "");
        assertFalse(CustomAlertDialog.isShow());

        // Under line state "1", CallNumber sends type 2 with its number; under "2" it fails again.
        KeypadTest.push(telpad, 80, "1");
        activity.CallNumber("100", "Front desk");
        Host.awaitReceived(telpad, KeypadTest.sent(2, "100"));
        KeypadTest.push(telpad, 80, "2");
        // Cleared, so the assertion reads the toast from this call and not the earlier failure.
        ShadowToast.reset();
        activity.CallNumber("101", "Front desk");
        assertEquals("operation failed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeMessageMovesTheBar() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sk_bar);
        // Type 81 sets the bar's progress and drawable: "0" gives po_seekbar3 and "2" gives
        // po_seekbar.
        KeypadTest.push(telpad, 81, "0");
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.po_seekbar3, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        KeypadTest.push(telpad, 81, "2");
        assertEquals(2, bar.getProgress());
        assertEquals(R.drawable.po_seekbar, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
    }

    @Test
    public void callLogMessageIsStoredWithContactNameAndListed() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        KeypadTest.addContact("Anna Berg", "030 1234567");
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radiogroup_actions);
        // Each tab switch is followed by a looper drain, so the fragment change finishes before
        // the next step.
        tabs.check(R.id.main_radio_call_log);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.check(R.id.main_radio_keyboard);
        shadowOf(Looper.getMainLooper()).idle();

        // An empty name with a number matching "030 1234567" is stored under the contact's name
        // and its spaced number; a given name such as "Desk" is kept as sent.
        KeypadTest.push(telpad, 89, entry("", "0301234567"));
        KeypadTest.push(telpad, 89, entry("Desk", "555"));
        tabs.check(R.id.main_radio_call_log);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.id_listview);
        List<CallLogEntity> stored = Host.app().getDaoSession().getCallLogEntityDao().loadAll();
        assertEquals(2, stored.size());
        assertEquals("Anna Berg", stored.get(0).getName());
        assertEquals("030 1234567", stored.get(0).getNumber());
        assertEquals("Desk", stored.get(1).getName());
        assertEquals("555", stored.get(1).getNumber());
        // The adapter may be set after the drain, so this waits up to 5 s for both rows; the child
        // count then shows both were laid out.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }, 5000);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void incomingCallSwitchesToTheKeypad() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radiogroup_actions);
        tabs.check(R.id.main_radio_favorites);
        shadowOf(Looper.getMainLooper()).idle();

        // An incoming call while the favorites tab is open checks the keyboard tab and puts
        // KeyboardDial in content_frame.
        KeypadTest.push(telpad, 90, "0123456789_5551234");
        assertEquals(R.id.main_radio_keyboard, tabs.getCheckedRadioButtonId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof KeyboardDial);
        assertEquals("5551234", KeypadTest.text(activity, R.id.txt_phone_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call_in_three).getVisibility());
    }

    @Test
    public void movingTheVolumeBarSendsTheLevel() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sk_bar);
        // Two left steps reach 0 and send type 4 "0"; each right step then sends the new level,
        // and the drawable goes po_seekbar3, po_seekbar2, po_seekbar for levels 0, 1, 2.
        press(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        press(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, bar.getProgress());
        Host.awaitReceived(telpad, KeypadTest.sent(4, "0"));
        assertEquals(R.drawable.po_seekbar3, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        press(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.awaitReceived(telpad, KeypadTest.sent(4, "1"));
        assertEquals(R.drawable.po_seekbar2, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
        press(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.awaitReceived(telpad, KeypadTest.sent(4, "2"));
        assertEquals(R.drawable.po_seekbar, shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
    }

    /** The user moves the bar one step with a key. */
    private static void press(SeekBar bar, int keyCode) {
        // A down and an up form one full press, and each pair moves the bar one step.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A CallLogEntity as the TELPAD sends it in a type 89 message. */
    private static String entry(String name, String number) {
        // Here "type" is the entry's own field inside the message, not the message's type 89.
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("number", number);
        json.addProperty("date", 1765800000000L);
        json.addProperty("type", 1);
        return json.toString();
    }
}
