/*
 * Opens CallsLogDeteles the way the call-log list does, on top of a paused MainActivity that is
 * connected to a Telpad. It checks each action of the details screen: the entry shown, dialing
 * back, toggling the favorite, deleting, editing the contact, and reacting to TELPAD messages. The
 * main controller and the mainPaused flag are shared by launchLoggedIn and open, so MainActivity
 * is paused once before the first details screen and resumed only when a test hands a result back
 * to it. Results are passed by hand: a test reads the details screen's result and feeds it to
 * MainActivity through receiveResult.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privelor.smartdialer.activity.CallsLogDeteles;
import com.privelor.smartdialer.activity.KeyboardDial;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.fragment.CallsLogListFragment;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.FavoritesEntity;
import com.privelor.smartdialer.server.bean.dao.FavoritesEntityDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import telpad.Telpad;

/** Call-log details: entry shown, dial back to the keypad, favorite, delete, edit, messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogDetailsTest {

    /**
     * Id 7 is the key that load(7L) looks up below, in both the call-log table and the favorites
     * table.
     */
    private static final CallLogEntity ANNA = new CallLogEntity(7L, "Anna Berg", "0301234567", 1765800000000L, 1);

    /**
     * Kept from launchLoggedIn so that open can pause MainActivity and a test can resume it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Tracks the pause so that repeated calls to open pause MainActivity only once.
     */
    private boolean mainPaused;

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void rowDetailsShowEntryAndDialReturnsToKeypad() throws Exception {
        // The row must be in the table before launch so the tab lists it.
        CallLogTest.dao().insert(ANNA);
        Telpad telpad = Host.startTelpad();
        MainActivity activity = launchLoggedIn(telpad);
        CallsLogListFragment tab = CallLogTest.openTab(activity);
        ListView list = CallLogTest.waitForRows(tab, 1);

        list.getChildAt(0).findViewById(R.id.rela_details).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping the row's details area starts the details screen for a result with request code
        // 111.
        assertEquals(111, started.requestCode);
        CallsLogDeteles details = open(started.intent);
        assertEquals("Call log details", text(details, R.id.txt_title));
        assertEquals("Anna Berg", text(details, R.id.txt_name));
        assertEquals("0301234567", text(details, R.id.txt_phone));
        ImageView photo = (ImageView) details.findViewById(R.id.id_photo);
        // The entry has no photo, so the default avatar must be shown; sameAs compares the two
        // bitmaps pixel by pixel, which the native graphics mode renders for real.
        BitmapDrawable avatar = (BitmapDrawable) details.getResources().getDrawable(R.drawable.dialer_left_user_img_default);
        assertTrue(avatar.getBitmap().sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));

        details.findViewById(R.id.tab_call_photo).performClick();
        assertTrue(details.isFinishing());
        // Tapping the call icon closes the details screen with result code 111.
        assertEquals(111, shadowOf(details).getResultCode());
        // The result is delivered by hand and MainActivity resumed, as Android does when details
        // closes; mainPaused is cleared so that the next open pauses it again.
        shadowOf(activity).receiveResult(started.intent, 111, shadowOf(details).getResultIntent());
        main.resume();
        mainPaused = false;
        Host.awaitReceived(telpad, "0301234567");
        // The last line the Telpad received with the number must carry type 2, and the keypad
        // fragment must now fill the content frame.
        assertTrue(lastReceived(telpad, "0301234567").contains("\"type\":2"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof KeyboardDial);

        // An entry with a null name and number shows an empty phone field instead of failing.
        CallsLogDeteles unknown = open(detailsIntent(new CallLogEntity(8L, null, null, 1765800000000L, 3)));
        assertEquals("", text(unknown, R.id.txt_phone));
    }

    @Test
    public void starTogglesFavoriteAndKnowsAnExistingOne() throws Exception {
        launchLoggedIn(Host.startTelpad());
        CallsLogDeteles details = open(detailsIntent(ANNA));
        TextView star = (TextView) details.findViewById(R.id.txt_stop_phone);
        // ANNA is not yet a favorite, so the star shows the not-collected icon.
        assertEquals(R.drawable.tab_collection_no, iconOf(star));

        star.performClick();
        assertEquals("Successful collection", ShadowToast.getTextOfLatestToast());
        // The favorite is stored under the call-log id 7, with the entry's name and number.
        FavoritesEntity favorite = favorites().load(7L);
        assertEquals("Anna Berg", favorite.getName());
        assertEquals("0301234567", favorite.getNumber());
        assertEquals(R.drawable.collect_done_x, iconOf(star));
        // A second tap on the same screen removes the favorite again.
        star.performClick();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(favorites().load(7L));

        // This stores the favorite again; a fresh details screen must then read the stored
        // favorite, show the done icon at once, and cancel on its first tap.
        star.performClick();
        details.finish();
        CallsLogDeteles again = open(detailsIntent(ANNA));
        star = (TextView) again.findViewById(R.id.txt_stop_phone);
        assertEquals(R.drawable.collect_done_x, iconOf(star));
        star.performClick();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(favorites().load(7L));
    }

    @Test
    public void deleteAsksThenRemovesEntryAndCloses() throws Exception {
        CallLogTest.dao().insert(ANNA);
        launchLoggedIn(Host.startTelpad());
        final CallsLogDeteles details = open(detailsIntent(ANNA));

        details.findViewById(R.id.txt_deletes_people).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm delete ?", String.valueOf(shadowOf(confirm).getMessage()));
        // Cancel must leave the screen open and the row stored; Host.run allows 200 ms for
        // anything queued to prove otherwise.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(200);
        assertFalse(details.isFinishing());
        assertEquals(1, CallLogTest.dao().count());

        details.findViewById(R.id.txt_deletes_people).performClick();
        // Confirming removes row 7 and finishes the screen, both within the 3000 ms wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return details.isFinishing();
            }
        }, 3000);
        assertNull(CallLogTest.dao().load(7L));
    }

    @Test
    public void editOpensEditorForMatchingContactElseInsertScreen() throws Exception {
        // The contact's number contains a space and a dash, yet edit still matches it to
        // 0301234567 and opens contact 42.
        CallLogTest.addContact(42, "Anna Berg", "030 123-4567");
        launchLoggedIn(Host.startTelpad());
        CallsLogDeteles details = open(detailsIntent(ANNA));
        details.findViewById(R.id.txt_right).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        assertEquals("content://com.android.contacts/contacts/42", editor.intent.getDataString());
        // The details screen closes even when the editor is cancelled.
        shadowOf(details).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertTrue(details.isFinishing());

        // Same name, but a number no contact has, so edit opens the insert screen with name and
        // phone as extras.
        CallLogEntity stranger = new CallLogEntity(8L, "Anna Berg", "0407654321", 1765800000000L, 2);
        details = open(detailsIntent(stranger));
        details.findViewById(R.id.txt_right).performClick();
        Intent insert = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.dir/raw_contact", insert.getType());
        assertEquals("0407654321", insert.getStringExtra("phone"));
        assertEquals("Anna Berg", insert.getStringExtra("name"));
    }

    @Test
    public void incomingCallReturns113AndLinkLossShowsDialog() throws Exception {
        launchLoggedIn(Host.startTelpad());
        CallsLogDeteles details = open(detailsIntent(ANNA));

        // Message 40 raises the lost-connection dialog while the screen stays open.
        Host.receive(details, 40, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection to TELPAD", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("The connection to the TELPAD has been lost.", String.valueOf(shadowOf(dialog).getMessage()));
        assertFalse(details.isFinishing());

        // A type 90 message with the text unknown leaves the screen open; one with a number closes
        // it with result 113 and puts the number under callin.
        Host.receive(details, 90, "unknown");
        assertFalse(details.isFinishing());
        Host.receive(details, 90, "0891112233");
        assertTrue(details.isFinishing());
        assertEquals(113, shadowOf(details).getResultCode());
        assertEquals("0891112233", shadowOf(details).getResultIntent().getStringExtra("callin"));
    }

    /** Host.launchLoggedIn, keeping the controller to pause MainActivity under the details screen. */
    private MainActivity launchLoggedIn(final Telpad telpad) {
        // The app reads the saved IP at launch, so it has to be saved first.
        Host.saveIp("127.0.0.1");
        main = Host.launchController();
        final MainActivity activity = main.get();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Logged in means connected, the TELPAD name saved, and at least one request seen
                // by the Telpad, all within 10000 ms.
                return activity.isConnect() && !Host.saved("name").isEmpty() && !telpad.received().isEmpty();
            }
        }, 10000);
        return activity;
    }

    /** Starts the details screen over MainActivity, as Android does (MainActivity paused). */
    private CallsLogDeteles open(Intent intent) {
        if (!mainPaused) {
            main.pause();
            mainPaused = true;
        }
        return Robolectric.buildActivity(CallsLogDeteles.class, intent).setup().get();
    }

    /** The intent CallsLogAdapter builds for a row's details. */
    private static Intent detailsIntent(CallLogEntity entry) {
        Bundle b = new Bundle();
        // The entry travels as a Serializable under mDataList, together with the title the screen
        // shows in txt_title.
        b.putSerializable("mDataList", entry);
        b.putString("title", "Call log details");
        return new Intent(Host.app(), CallsLogDeteles.class).putExtras(b);
    }

    private static String text(CallsLogDeteles details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static int iconOf(TextView view) {
        // Index 0 is the left compound drawable, and the resource id it was created from tells
        // which star icon is set.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String lastReceived(Telpad telpad, String text) {
        // Each match overwrites found, so the latest matching line wins; the result is null when
        // no line matches.
        String found = null;
        for (String line : telpad.received()) {
            if (line.contains(text)) {
                found = line;
            }
        }
        return found;
    }

    private static FavoritesEntityDao favorites() {
        return Host.app().getDaoSession().getFavoritesEntityDao();
    }
}
