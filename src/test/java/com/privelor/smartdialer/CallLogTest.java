/*
 * Exercises the call-log tab of MainActivity against a Telpad. It covers the rows listed with
 * their order and icons, the HTTP sync that pages the TELPAD's log into the table, call-log
 * batches pushed by the device, swipe and clear-all deletes, and tap to dial. Rows are checked
 * both in the DAO table through dao() and in the ListView; waitForRows ties the two together by
 * waiting until the adapter count and the laid-out rows agree. The static helpers are shared with
 * CallLogDetailsTest. A test that needs a different log or permission serves it from
 * startOwnTelpad, and tearDown stops that Telpad.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.fragment.CallsLogListFragment;
import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.dao.CallLogEntityDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import telpad.Telpad;

/** The call-log tab: list, HTTP sync, device push, swipe delete, clear all, tap to dial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogTest {

    /**
     * Holds only the Telpad most recently started by startOwnTelpad, so a test that starts a
     * second one stops the first itself.
     */
    private Telpad ownTelpad;

    @After
    public void tearDown() {
        if (ownTelpad != null) {
            ownTelpad.stop();
        }
        Host.tearDown();
    }

    @Test
    public void syncListsTelpadEntriesNewestFirstAndTapDials() throws Exception {
        Telpad telpad = Host.startTelpad();
        addContact(5, "Berta Lind", "040 765-4321");
        MainActivity activity = Host.launchLoggedIn(telpad);
        CallsLogListFragment tab = openTab(activity);

        // txt_left starts the sync, which sends the authentication request for the call log before
        // it asks for any page.
        tab.findViewById(R.id.txt_left).performClick();
        ListView list = waitForRows(tab, 3);

        String log = telpad.received().toString();
        assertTrue(log.contains("/authentication?type=callLog"));
        assertTrue(log.contains("/sync_call_log?page=0&pagesize=20"));
        assertEquals(3, dao().count());
        // Rows are newest first (Carl, Berta, Anna), each with the icon for its call type.
        assertEquals("Carl Dorn", rowText(list, 0, R.id.name));
        assertEquals("Berta Lind", rowText(list, 1, R.id.name));
        assertEquals("Anna Berg", rowText(list, 2, R.id.name));
        assertEquals(R.drawable.ic_call_missed_holo_dark, iconOf(list, 0));
        assertEquals(R.drawable.ic_call_outgoing_holo_dark, iconOf(list, 1));
        assertEquals(R.drawable.ic_call_incoming_holo_dark, iconOf(list, 2));

        // Tapping the top row dials its number, which must reach the Telpad.
        shadowOf(list).performItemClick(0);
        Host.awaitReceived(telpad, "0891112233");
    }

    @Test
    public void syncPagesUntilAnnouncedSizeAndReplacesTable() throws Exception {
        // An old row that a finished sync must remove.
        dao().insert(new CallLogEntity(99L, "Old entry", "0300000099", 1L, 1));
        Telpad telpad = startOwnTelpad("1", 25);
        MainActivity activity = Host.launchLoggedIn(telpad);
        final CallsLogListFragment tab = openTab(activity);
        // Waiting for the stored row first makes sure the tab has loaded before the sync starts.
        waitForRows(tab, 1);

        tab.findViewById(R.id.txt_left).performClick();
        // 25 entries at page size 20 take page 0 with 20 entries and page 1 with 5; child views
        // must exist too before rows are read.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) tab.findViewById(R.id.id_listview);
                return list.getAdapter().getCount() == 25 && list.getChildCount() > 0;
            }
        }, 8000);

        String log = telpad.received().toString();
        assertTrue(log.contains("/sync_call_log?page=0&pagesize=20"));
        assertTrue(log.contains("/sync_call_log?page=1&pagesize=20"));
        // There is no third request, because paging stops once the announced size is reached.
        assertFalse(log.contains("page=2"));
        assertEquals(25, dao().count());
        assertNull(dao().load(99L));
        assertFalse(tab.progressDialog.isShowing());
        ListView list = (ListView) tab.findViewById(R.id.id_listview);
        // Caller 25 is dated now minus (25 - 25 + 5) minutes, which makes it the newest, so it
        // heads the list as 5 min. ago.
        assertEquals("Caller 25", rowText(list, 0, R.id.name));
        assertEquals("5 min. ago", rowText(list, 0, R.id.call_count_and_date));
    }

    @Test
    public void syncWhosePagesFailKeepsTheStoredLog() throws Exception {
        dao().insert(new CallLogEntity(99L, "Old entry", "0300000099", 1L, 1));
        Telpad telpad = startOwnTelpad("1", 25);
        MainActivity activity = Host.launchLoggedIn(telpad);
        final CallsLogListFragment tab = openTab(activity);
        waitForRows(tab, 1);

        tab.findViewById(R.id.txt_left).performClick();
        // Polls up to 200 times at 20 ms for the authentication request, then lets 300 ms pass so
        // its answer is sent before the Telpad stops.
        for (int i = 0; i < 200 && !telpad.received().toString().contains("/authentication"); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        telpad.stop(); // answered the size, then no page
        // The page requests now fail, but the progress dialog must still be dismissed.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !tab.progressDialog.isShowing();
            }
        }, 8000);
        // A sync whose pages fail leaves the table as it was.
        assertEquals("Old entry", dao().load(99L).getName());
        waitForRows(tab, 1); // and still listed
    }

    @Test
    public void emptySyncClearsTableAndRefusedSyncShowsPermissionDialog() throws Exception {
        dao().insert(new CallLogEntity(99L, "Old entry", "0300000099", 1L, 1));
        // Permission is granted and the log has zero entries.
        Telpad telpad = startOwnTelpad("1", 0);
        MainActivity activity = Host.launchLoggedIn(telpad);
        final CallsLogListFragment tab = openTab(activity);
        waitForRows(tab, 1);

        tab.findViewById(R.id.txt_left).performClick();
        waitForRows(tab, 0);
        // An empty answer clears the table, shows a toast and shows the empty view.
        assertEquals("The data is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao().count());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.id_empty).getVisibility());
        assertFalse(tab.progressDialog.isShowing());

        // The first Telpad is stopped here because the field is about to be replaced by the next
        // one.
        telpad.stop();
        // With permission 0, the sync ends at the authentication step with a dialog and never asks
        // for a page.
        telpad = startOwnTelpad("0", 2);
        tab.findViewById(R.id.txt_left).performClick();
        Host.waitUntil(dialogTitled("Permission denied"), 8000);
        assertFalse(tab.progressDialog.isShowing());
        assertFalse(telpad.received().toString().contains("/sync_call_log"));
        // The table stays empty from the earlier sync.
        assertEquals(0, dao().count());
    }

    @Test
    public void devicePushReplacesTableOnceCountReached() throws Exception {
        dao().insert(new CallLogEntity(99L, "Old entry", "0300000099", 1L, 1));
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        CallsLogListFragment tab = openTab(activity);
        waitForRows(tab, 1);

        // Message 11 announces 5 entries, and the single entry sent under message 8 falls short of
        // that, so after 300 ms the old table is untouched.
        Host.receive(activity, 11, "5");
        Host.receive(activity, 8, "[{\"id\":7,\"name\":\"Eva\",\"number\":\"070\",\"date\":1765800000000,\"type\":1}]");
        Host.run(300);
        assertEquals(1, dao().count());
        assertEquals("Old entry", dao().load(99L).getName());

        // The Telpad's own push ends with its three entries replacing the table, and old row 99 is
        // gone.
        telpad.pushCallLog();
        ListView list = waitForRows(tab, 3);
        assertEquals(3, dao().count());
        assertNull(dao().load(99L));
        assertEquals("Carl Dorn", rowText(list, 0, R.id.name));

        // A no_permission batch raises the permission dialog and leaves the three rows alone.
        Host.receive(activity, 8, "no_permission");
        assertTrue(dialogTitled("Permission denied").call());
        assertEquals(3, dao().count());
    }

    @Test
    public void swipeDeletesRowAndClearEmptiesTable() throws Exception {
        for (long id = 1; id <= 3; id++) {
            // Dates rise by one minute per id, so Caller 3 is the newest and the rows read Caller
            // 3, 2, 1.
            dao().insert(new CallLogEntity(id, "Caller " + id, "030000000" + id, 1765800000000L + id * 60000, 1));
        }
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        CallsLogListFragment tab = openTab(activity);
        ListView list = waitForRows(tab, 3);
        assertEquals("Caller 2", rowText(list, 1, R.id.name));

        swipeOpen(list, 1);
        // A row's second child is the swipe menu, and the menu's first child is the delete action.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        menu.getChildAt(0).performClick();
        list = waitForRows(tab, 2);
        assertNull(dao().load(2L));
        assertEquals(2, dao().count());
        assertEquals("Caller 3", rowText(list, 0, R.id.name));
        assertEquals("Caller 1", rowText(list, 1, R.id.name));

        // txt_right clears all rows, but only after a confirmation.
        tab.findViewById(R.id.txt_right).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete All Calls ?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(tab, 0);
        assertEquals(0, dao().count());
    }

    @Test
    public void rowTappedRightAfterADeleteDialsTheShownEntry() throws Exception {
        for (long id = 1; id <= 3; id++) {
            // Numbers are 030000000 followed by the id, so Caller 3 dials 0300000003.
            dao().insert(new CallLogEntity(id, "Caller " + id, "030000000" + id, 1765800000000L + id * 60000, 1));
        }
        Telpad telpad = Host.startTelpad();
        ListView list = waitForRows(openTab(Host.launchLoggedIn(telpad)), 3);
        swipeOpen(list, 1);
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        Thread.sleep(500); // the reload is done, its redraw not yet
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Receiving 0300000003 shows that position 0 still meant Caller 3, the row shown there,
        // even before the redraw.
        Host.awaitReceived(telpad, "0300000003");
    }

    @Test
    public void rowActionsWhileAPushIsUnfinishedUseTheShownRows() throws Exception {
        dao().insert(new CallLogEntity(1L, "Anna Berg", "0301234567", 1765800000000L, 1));
        dao().insert(new CallLogEntity(2L, "Berta Lind", "0407654321", 1765700000000L, 1));
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        ListView list = waitForRows(openTab(activity), 2);
        Host.receive(activity, 11, "3"); // its batches are still to come
        // Row 1 is Berta, the older entry; it is deleted while the announced 3-entry push is
        // pending, and a tap on row 0 must still reach Anna.
        swipeOpen(list, 1);
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.awaitReceived(telpad, "0301234567");
        // The swiped row is gone from the table.
        assertNull(dao().load(2L));
    }

    @Test
    public void entryWithoutNumberListsBesideContacts() {
        addContact(5, "Berta Lind", "040 765-4321");
        // An entry with a null name and number must still list as Unknown Number, even with a
        // contact present.
        dao().insert(new CallLogEntity(1L, null, null, 1765800000000L, 3));
        // Host.launch starts no Telpad, so the tab lists stored rows without a connection.
        ListView list = waitForRows(openTab(Host.launch()), 1);
        assertEquals("Unknown Number", rowText(list, 0, R.id.name));
    }

    @Test
    public void clearAndSyncOnlyWhileConnected() {
        dao().insert(new CallLogEntity(1L, "Anna Berg", "0301234567", 1765800000000L, 1));
        MainActivity activity = Host.launch();
        CallsLogListFragment tab = openTab(activity);
        waitForRows(tab, 1);

        // Without a connection, clear all only shows a toast and opens no confirmation.
        tab.findViewById(R.id.txt_right).performClick();
        assertEquals("Not connected to fixed telephone", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The toast is reset so that the sync check below sees its own toast.
        ShadowToast.reset();
        tab.findViewById(R.id.txt_left).performClick();
        assertEquals("Not connected to fixed telephone", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.progressDialog.isShowing());
        // Allows 300 ms for any deletion to happen; the row must still be there.
        Host.run(300);
        assertEquals(1, dao().count());
    }

    /** Drags a row sideways (right to left) far enough to open its menu. */
    static void swipeOpen(ListView list, int row) {
        View child = list.getChildAt(row);
        // The drag starts 20 px from the right edge, at the row's vertical middle.
        float y = child.getTop() + child.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 10 ms apart and 80 px each, reach x - 400 for the up event 60 ms in, which
        // is far enough to open the menu.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Runs 100 ms of main-thread work so the row settles open before its menu is read.
        Host.run(100);
    }

    static Callable<Boolean> dialogTitled(final String title) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // getTitle returns a CharSequence, hence String.valueOf before the comparison.
                return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        };
    }

    /** A stand-in serving its own call log: entries "Caller 1".."Caller n", the last one the newest. */
    private Telpad startOwnTelpad(String permission, int entries) throws Exception {
        JsonArray log = new JsonArray();
        long now = System.currentTimeMillis();
        // Entry i is dated now minus (entries - i + 5) minutes, so with 25 entries Caller 1 is 29
        // minutes old and Caller 25 is 5. The type cycles 2, 3, 1 starting from i = 1, and the
        // numbers run from 0300000101 upward.
        for (int i = 1; i <= entries; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", i);
            entry.addProperty("name", "Caller " + i);
            entry.addProperty("number", "0300000" + (100 + i));
            entry.addProperty("date", now - (entries - i + 5) * 60000L);
            entry.addProperty("type", 1 + i % 3);
            log.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", "TELPAD Office");
        // The permission value decides whether a sync goes on past the authentication request.
        data.addProperty("permission", permission);
        data.add("callLog", log);
        data.add("favorites", new JsonArray());
        data.add("friends", new JsonArray());
        // The JSON becomes this Telpad's data, and the field is replaced so that tearDown stops
        // this Telpad.
        ownTelpad = new Telpad(data.toString());
        ownTelpad.start();
        return ownTelpad;
    }

    static CallsLogListFragment openTab(MainActivity activity) {
        activity.findViewById(R.id.main_radio_call_log).performClick();
        // 200 ms lets the fragment transaction commit before the fragment is looked up.
        Host.run(200);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (CallsLogListFragment) shown;
    }

    static ListView waitForRows(CallsLogListFragment tab, final int count) {
        final ListView list = (ListView) tab.findViewById(R.id.id_listview);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both the adapter count and the laid-out rows must match, so callers can read
                // rows right away; a count of 0 waits for an emptied list.
                return list.getAdapter() != null && list.getAdapter().getCount() == count
                        && list.getChildCount() == count;
            }
        }, 8000);
        return list;
    }

    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static int iconOf(ListView list, int row) {
        View icon = list.getChildAt(row).findViewById(R.id.call_type_icons);
        // The call type is shown as the background of call_type_icons, and the resource id it was
        // created from names the icon.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    static CallLogEntityDao dao() {
        return Host.app().getDaoSession().getCallLogEntityDao();
    }

    /** A contact on the phone, as BaseApplication reads it from the contacts provider. */
    static void addContact(long contactId, String name, String number) {
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Phone.NUMBER});
        cursor.addRow(new Object[] {contactId, name, number});
        // getBeanFromCursor reads the current row, so the cursor must be positioned on it.
        cursor.moveToFirst();
        // Builds a new list from the current contacts plus this one and sets it back on the app.
        List<ContactsPhoneBean> contacts = new ArrayList<ContactsPhoneBean>(Host.app().getConnectData());
        contacts.add(ContactsPhoneBean.getBeanFromCursor(cursor));
        cursor.close();
        Host.app().setConnectData(contacts);
    }
}
