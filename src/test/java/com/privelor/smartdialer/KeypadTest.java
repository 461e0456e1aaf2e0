/*
 * Drives MainActivity's keypad under Robolectric by pushing JSON messages from a Telpad server
 * object and checking the views, toasts, ringtone players and the JSON lines the app sends back.
 * Each test starts the server and launches the activity through Host. tearDown hands cleanup back
 * to Host so every test starts fresh. push returns only after the app has broadcast ACTION for the
 * message and the main looper has been drained, so an assertion right after a push sees the
 * handled state. sent builds the exact line shape that awaitReceived looks for, and setUp makes
 * players collect every MediaPlayer in the order it was created.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import telpad.Telpad;

/** Dial, call states on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    /**
     * broadcasts() counts only intents with this action, and push treats a rise in that count as
     * proof that the app relayed the message.
     */
    private static final String ACTION = "com.privelor.wifidialer.connect.action";
    /** Every MediaPlayer the app creates. */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // Registered before any activity is launched, so the ringtone player made on an incoming
        // call is caught; tests index players by creation order, with the first ring at 0.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so whatever Host set up does not leak into
        // the next test.
        Host.tearDown();
    }

    @Test
    public void idleTelpadLetsKeysDialTheNumber() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // Line state "1" is the state in which lineStatesAndLinkGateTheKeys shows keys filling the
        // field; without it the digits typed below would be dropped.
        push(telpad, 80, "1");
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // Only the latest broadcast is checked: the relay for the push above must be addressed to
        // the app's own package.
        assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());
        type(activity, R.id.btn_zero, R.id.btn_three, R.id.btn_zero, R.id.btn_one);
        // The field builds left to right, so the four clicks give "0301".
        assertEquals("0301", field(activity));
        activity.findViewById(R.id.btn_call).performClick();
        // The call button sends type 2 carrying the field's number, i.e. the line
        // {"message":"0301","type":2}.
        Host.awaitReceived(telpad, sent(2, "0301"));
    }

    @Test
    public void beforeIdleKeysDoNothingAndCallToastsWhy() throws Exception {
        Telpad telpad = Host.startTelpad();
        final MainActivity activity = Host.launch();
        // Launched without login, the digit is ignored and the call key only toasts
        // pide_no_content.
        type(activity, R.id.btn_five, R.id.btn_call);
        assertEquals("", field(activity));
        assertEquals(activity.getString(R.string.pide_no_content), ShadowToast.getTextOfLatestToast());

        // Waits up to 10 s for the link label; after that the toast changes to pide_use, so the
        // link alone still does not enable the keys.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, R.id.txt_promat).equals("Connected: TELPAD Office");
            }
        }, 10000);
        type(activity, R.id.btn_five, R.id.btn_call);
        assertEquals("", field(activity));
        assertEquals(activity.getString(R.string.pide_use), ShadowToast.getTextOfLatestToast());
        Host.run(1000);
        // The match on "\"type\":2}" catches any type 2 line whatever its message, so no call may
        // have gone out during the 1 s run.
        assertFalse(telpad.received().toString().contains("\"type\":2}"));
    }

    @Test
    public void lineStatesAndLinkGateTheKeys() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        push(telpad, 80, "1");
        assertEquals("Please input phone number", text(activity, R.id.txt_num_prompt));
        type(activity, R.id.btn_seven);
        // Line state "2" shows "In use", clears the field and makes keys ignored; "0" below shows
        // the dock prompt and also ignores keys.
        push(telpad, 80, "2");
        assertEquals("In use", text(activity, R.id.txt_num_prompt));
        assertEquals("", field(activity));
        type(activity, R.id.btn_seven);
        assertEquals("", field(activity));
        push(telpad, 80, "0");
        assertEquals("Please install Tablet onto Dock.", text(activity, R.id.txt_num_prompt));
        type(activity, R.id.btn_seven);
        assertEquals("", field(activity));

        // Type 999 brings back the link toast and label, and with no new line state after "0" the
        // key now types "7".
        push(telpad, 999, "");
        assertEquals("connect success.", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected: TELPAD Office", text(activity, R.id.txt_promat));
        type(activity, R.id.btn_seven);
        assertEquals("7", field(activity));

        // Type 82 opens the call view, then 40 drops the link: the timer hides, the call button
        // returns, both labels read "No connection to TELPAD", and "8" is ignored while "7" stays.
        push(telpad, 82, "");
        push(telpad, 40, "");
        assertEquals(View.GONE, activity.findViewById(R.id.chronometer1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call).getVisibility());
        assertEquals("No connection to TELPAD", text(activity, R.id.txt_num_prompt));
        assertEquals("No connection to TELPAD", text(activity, R.id.txt_promat));
        type(activity, R.id.btn_eight);
        assertEquals("7", field(activity));

        // Type 87 restores the input prompt, and keys append again: "7" plus "8" gives "78".
        push(telpad, 87, "");
        assertEquals("Please input phone number", text(activity, R.id.txt_num_prompt));
        type(activity, R.id.btn_eight);
        assertEquals("78", field(activity));
    }

    @Test
    public void deleteKeysAndAddContact() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        push(telpad, 80, "1");
        type(activity, R.id.btn_one, R.id.btn_two, R.id.btn_star, R.id.btn_jing, R.id.img_phone_detele);
        // Delete removes only the last character: "12*#" becomes "12*".
        assertEquals("12*", field(activity));

        activity.findViewById(R.id.img_phone_add).performClick();
        // The add button starts an ACTION_INSERT activity whose "phone" extra is the field's text.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("12*", insert.getStringExtra("phone"));

        // A long press on delete clears the whole field, and performLongClick returning true shows
        // the press was consumed.
        assertTrue(activity.findViewById(R.id.img_phone_detele).performLongClick());
        assertEquals("", field(activity));
    }

    @Test
    public void callViewTimerKeysAndMute() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // The contact is stored as "030 1234567" with a space, yet the dialled "0301234567" below
        // is shown as "Anna Berg".
        addContact("Anna Berg", "030 1234567");
        push(telpad, 80, "1");
        type(activity, R.id.btn_zero, R.id.btn_three, R.id.btn_zero, R.id.btn_one, R.id.btn_two,
                R.id.btn_three, R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_call);
        Host.awaitReceived(telpad, sent(2, "0301234567"));

        // Type 82 shows the timer and the caller's name and hides the call button.
        push(telpad, 82, "");
        Chronometer timer = (Chronometer) activity.findViewById(R.id.chronometer1);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("Anna Berg", text(activity, R.id.txt_phone_num));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_call).getVisibility());
        // During a call a digit key sends type 1 with that digit instead of typing into the field.
        type(activity, R.id.btn_nine);
        Host.awaitReceived(telpad, sent(1, "9"));

        View mute = activity.findViewById(R.id.ib_sound);
        // Each mute click sends type 5 ("0", then "1"); the background is checked only after the
        // type 88 reply, and the two drawables alternate.
        mute.performClick();
        Host.awaitReceived(telpad, sent(5, "0"));
        push(telpad, 88, "");
        assertEquals(R.drawable.dialer_middle_metu_down_btn, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        Host.awaitReceived(telpad, sent(5, "1"));
        push(telpad, 88, "");
        assertEquals(R.drawable.dialer_middle_metu_down_song_btn, shadowOf(mute.getBackground()).getCreatedFromResId());

        // btn_call_in sends type 2 with an empty message.
        activity.findViewById(R.id.btn_call_in).performClick();
        Host.awaitReceived(telpad, sent(2, ""));

        // Type 85 closes the call view and clears the field; 86 shows the timer again and a second
        // 85 hides it.
        push(telpad, 85, "");
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call).getVisibility());
        assertEquals("", field(activity));
        push(telpad, 86, "");
        assertEquals(View.VISIBLE, timer.getVisibility());
        push(telpad, 85, "");
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void incomingCallRingsShowsCallerAndIsAnswered() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        addContact("Anna Berg", "030 1234567");
        push(telpad, 80, "1");

        // Type 90 carries two numbers joined by "_"; here the first matches the contact, so its
        // name is shown.
        push(telpad, 90, "0301234567_0123456789");
        // Exactly one player is made: the iphone_alamr ringtone, playing and looping.
        assertEquals(1, players.size());
        MediaPlayer ring = players.get(0);
        assertEquals(R.raw.iphone_alamr, shadowOf(ring).getSourceResId());
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());
        assertEquals("Anna Berg", text(activity, R.id.txt_phone_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call_in_three).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call_in_hold_down).getVisibility());
        activity.findViewById(R.id.btn_call_in_three).performClick();
        // btn_call_in_three sends type 2 and btn_call_in_hold_down sends type 3, both with empty
        // messages.
        Host.awaitReceived(telpad, sent(2, ""));
        activity.findViewById(R.id.btn_call_in_hold_down).performClick();
        Host.awaitReceived(telpad, sent(3, ""));

        // Type 84 releases the ring (state END), keeps the name, starts the timer and hides both
        // answer buttons.
        push(telpad, 84, "");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertEquals("Anna Berg", text(activity, R.id.txt_phone_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_call_in_three).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_call_in_hold_down).getVisibility());
    }

    @Test
    public void incomingCallShowsNumberAndHangsUp() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        push(telpad, 80, "1");
        // Type 90 with "unknown" (no "_") or an empty message creates no player and leaves the
        // call button showing.
        push(telpad, 90, "unknown");
        push(telpad, 90, "");
        assertEquals(0, players.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call).getVisibility());

        push(telpad, 90, "0123456789_5551234");
        // With no contacts, "0123456789_5551234" shows "5551234"; the reversed pair below shows
        // "5551234" as well.
        assertEquals("5551234", text(activity, R.id.txt_phone_num));
        // Type 3 ends the ring, brings back the call button and hides the answer button.
        push(telpad, 3, "");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_call_in_three).getVisibility());

        push(telpad, 90, "5551234_0123456789");
        assertEquals("5551234", text(activity, R.id.txt_phone_num));
        // The second ring is players.get(1); type 87 ends it and restores the input prompt.
        push(telpad, 87, "");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_call).getVisibility());
        assertEquals("Please input phone number", text(activity, R.id.txt_num_prompt));

        push(telpad, 90, "5551234_0123456789");
        push(telpad, 84, "");
        // After type 84 answers the call, the label changes to "0123456789".
        assertEquals("0123456789", text(activity, R.id.txt_phone_num));
    }

    @Test
    public void callerIdNamesTheCall() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        addContact("Anna Berg", "030 1234567");
        push(telpad, 80, "1");
        // Type 92 sets the number shown by the next 82: a contact match gives the name,
        // "0123456789_5551234" gives "5551234", and "5557777", which has no "_", is shown as it
        // stands.
        push(telpad, 92, "0301234567_0301234567");
        push(telpad, 82, "");
        assertEquals("Anna Berg", text(activity, R.id.txt_phone_num));
        // Type 85 closes each call view before the next caller ID.
        push(telpad, 85, "");
        push(telpad, 92, "0123456789_5551234");
        push(telpad, 82, "");
        assertEquals("5551234", text(activity, R.id.txt_phone_num));
        push(telpad, 85, "");
        push(telpad, 92, "5557777");
        push(telpad, 82, "");
        assertEquals("5557777", text(activity, R.id.txt_phone_num));
    }

    @Test
    public void ringSettingAndModelRequest() throws Exception {
        final Telpad telpad = Host.startTelpad();
        Host.launchLoggedIn(telpad);
        push(telpad, 80, "1");
        // Switching 94 between "0" and "1" with no call pending makes no player.
        push(telpad, 94, "0");
        push(telpad, 94, "1");
        assertEquals(0, players.size());
        push(telpad, 94, "0");
        // With ringing set to "0", an incoming call makes no player; setting "1" while that call
        // is pending creates one and plays it.
        push(telpad, 90, "0123456789_5551234");
        assertEquals(0, players.size());
        push(telpad, 94, "1");
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // The app has already sent a type 93 line, the one the count below requires.
        Host.awaitReceived(telpad, "\"type\":93}");
        push(telpad, 95, "");
        // Two type 93 lines whose message ends in "_robolectric" mean type 95 brought a second
        // request on top of the first.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (String line : telpad.received()) {
                    if (line.contains("_robolectric\",\"type\":93}")) {
                        n++;
                    }
                }
                return n == 2;
            }
        }, 5000);
    }

    // ---------------------------------------------------------------- helpers

    /** The stand-in pushes a SocketMessage; returns once the app has broadcast and handled it. */
    static void push(Telpad telpad, int type, String message) {
        // The count is taken before pushing, so a broadcast already recorded cannot pass for this
        // message's relay.
        final int before = broadcasts();
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("message", message);
        telpad.push(json.toString());
        // Waits up to 5 s for the app's relay broadcast, since the message arrives over the socket
        // and not on the test thread.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts() > before;
            }
        }, 5000);
        // Runs the work the app posted to the main looper for this message, so callers can assert
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts over the shadow application's whole broadcast history; filtering by ACTION keeps
     * other broadcasts, such as badge updates, out of the count.
     */
    private static int broadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** How the stand-in prints a SocketMessage the app sent. */
    static String sent(int type, String message) {
        // Keys come in the order message, type, with no spaces: sent(2, "0301") gives
        // {"message":"0301","type":2}. The message is inserted as it stands.
        return "{\"message\":\"" + message + "\",\"type\":" + type + "}";
    }

    static void type(MainActivity activity, int... keys) {
        for (int key : keys) {
            // Clicks run in argument order, so the field's text follows it.
            activity.findViewById(key).performClick();
        }
    }

    static String field(MainActivity activity) {
        return text(activity, R.id.edit_phone_show);
    }

    static String text(MainActivity activity, int id) {
        // Trimmed, so padding around a label does not affect comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** A phone contact as the contacts query gives it, added to the app's loaded contacts. */
    static void addContact(String name, String number) {
        // The row values 1L, 7L, name and number must follow the column order of
        // PROJECTION_PRIMARY.
        MatrixCursor cursor = new MatrixCursor(ContactsUtils.Phone.PROJECTION_PRIMARY);
        cursor.addRow(new Object[] {1L, 7L, name, number});
        // The cursor starts before the first row, so it must be moved onto the row before
        // getBeanFromCursor reads it.
        cursor.moveToFirst();
        // Goes straight into the app's getConnectData list, with no contacts provider involved.
        Host.app().getConnectData().add(ContactsPhoneBean.getBeanFromCursor(cursor));
        cursor.close();
    }
}
