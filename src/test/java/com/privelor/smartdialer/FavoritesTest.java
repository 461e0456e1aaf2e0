/*
 * Exercises MineFragment, the favorites tab, against a Telpad server. It covers the HTTP sync
 * started by the txt_left button, with its paging, pruning, empty and refused outcomes, and
 * favorites pushed over the socket after a count message. It also covers the row actions: delete
 * by swipe, open details and dial. Tests reach the fragment through showFavorites and read stored
 * rows through the FavoritesEntityDao of the app's DaoSession. They poll with shows, which waits
 * until the adapter count and the laid-out rows agree. Tests that need other server data start
 * their own server into ownTelpad, which tearDown stops alongside the one Host tracks.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privelor.smartdialer.activity.CallsLogDeteles;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.fragment.MineFragment;
import com.privelor.smartdialer.server.bean.FavoritesEntity;
import com.privelor.smartdialer.server.bean.dao.FavoritesEntityDao;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.view.CustomAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import telpad.Telpad;

/** The favorites tab (MineFragment): stored list, HTTP sync, device push, row actions. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Server built by the local startTelpad; Host does not track it, so tearDown stops it here.
     */
    private Telpad ownTelpad;

    @After
    public void tearDown() {
        if (ownTelpad != null) {
            ownTelpad.stop();
        }
        CustomAlertDialog.dismissDialog();
        Host.tearDown();
    }

    @Test
    public void syncFetchesTheTelpadsFavorites() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        MineFragment favorites = showFavorites(activity);

        // txt_left starts the sync, which must bring the three favorites of the shipped server
        // data into both the list and the DAO.
        favorites.getView().findViewById(R.id.txt_left).performClick();
        Host.waitUntil(shows(favorites, 3), 8000);
        assertEquals("[Anna Berg, Carl Dorn, Front desk]", shownNames(favorites).toString());
        assertEquals(3, dao().count());
        assertEquals("Front desk", dao().load(13L).getName());
        // The sync must go through an authentication request with type=favorite.
        assertTrue(telpad.received().toString().contains("/authentication?type=favorite"));
        // progressDialog is the fragment's own field; the sync must close it when it ends.
        assertFalse(favorites.progressDialog.isShowing());
    }

    @Test
    public void syncFetchesPageByPageUntilTheAnnouncedSize() throws Exception {
        StringBuilder list = new StringBuilder();
        // Builds 25 comma-separated entries; for example, i=3 gives id 3, name Fav 3 and number
        // 103, and i=25 gives number 1025.
        for (int i = 1; i <= 25; i++) {
            list.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"Fav ").append(i)
                    .append("\",\"number\":\"10").append(i).append("\"}");
        }
        // Permission "1" lets the sync through; emptySyncToastsAndRefusedSyncShowsPermissionDialog
        // uses "0" for the refused case.
        ownTelpad = startTelpad("1", list.toString());
        MainActivity activity = Host.launchLoggedIn(ownTelpad);
        MineFragment favorites = showFavorites(activity);

        favorites.getView().findViewById(R.id.txt_left).performClick();
        Host.waitUntil(shows(favorites, 25), 8000);
        assertEquals(25, dao().count());
        String received = ownTelpad.received().toString();
        // With page size 20, 25 favorites take page 0 with 20 entries and page 1 with 5; page 2
        // must never be requested, since 20 + 5 reaches the total.
        assertTrue(received.contains("/sync_favorite?page=0&pagesize=20"));
        assertTrue(received.contains("/sync_favorite?page=1&pagesize=20"));
        assertFalse(received.contains("page=2"));
        assertFalse(favorites.progressDialog.isShowing());
    }

    @Test
    public void syncDropsStoredFavoritesTheTelpadNoLongerHas() throws Exception {
        // Stored before launch with an id the server data lacks, so it is the one row shown before
        // the sync and must be gone after it.
        dao().insert(new FavoritesEntity(99L, "Old desk", "199"));
        Telpad telpad = Host.startTelpad();
        MineFragment favorites = showFavorites(Host.launchLoggedIn(telpad));
        Host.waitUntil(shows(favorites, 1), 5000);

        favorites.getView().findViewById(R.id.txt_left).performClick();
        Host.waitUntil(shows(favorites, 3), 8000);
        assertNull(dao().load(99L));
    }

    @Test
    public void emptySyncToastsAndRefusedSyncShowsPermissionDialog() throws Exception {
        // An empty favorites array with permission granted must end in the empty-data toast with
        // the progress dialog closed.
        ownTelpad = startTelpad("1", "");
        MainActivity activity = Host.launchLoggedIn(ownTelpad);
        final MineFragment favorites = showFavorites(activity);

        favorites.getView().findViewById(R.id.txt_left).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "The data is empty".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 8000);
        assertFalse(favorites.progressDialog.isShowing());

        // Replaced by a server holding one favorite but permission "0": the sync must raise the
        // denial dialog and store nothing.
        ownTelpad.stop();
        ownTelpad = startTelpad("0", "{\"id\":11,\"name\":\"Anna Berg\",\"number\":\"0301234567\"}");
        favorites.getView().findViewById(R.id.txt_left).performClick();
        Host.waitUntil(dialogTitled("Permission denied"), 8000);
        assertFalse(favorites.progressDialog.isShowing());
        assertEquals(0, dao().count());
    }

    @Test
    public void pushedCountAsksForFavoritesAndStoresThemOnceCountReached() throws Exception {
        final Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // The pushes below arrive over the socket, so the socket service is started before them.
        SocketServiceTest.startSocketService();
        final MineFragment favorites = showFavorites(activity);

        // A type-11 push carrying 4 must make the app send an empty type-9 message over TCP and
        // broadcast a type-9 SocketMessage; both are awaited.
        telpad.push("{\"type\":11,\"message\":\"4\"}");
        Host.awaitReceived(telpad, "TCP {\"message\":\"\",\"type\":9");
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent broadcast : shadowOf(Host.app()).getBroadcastIntents()) {
                    SocketMessage message = broadcast.getParcelableExtra("message");
                    if (message != null && message.getType() == 9) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        // After 300 ms more of looper time the DAO must still be empty; rows are stored only once
        // pushFavoritesCount has sent them, and then three are shown and stored.
        Host.run(300);
        assertEquals(0, dao().count());

        telpad.pushFavoritesCount();
        Host.waitUntil(shows(favorites, 3), 8000);
        assertEquals(3, dao().count());

        // A type-9 push with no_permission must raise the denial dialog.
        telpad.push("{\"type\":9,\"message\":\"no_permission\"}");
        Host.waitUntil(dialogTitled("Permission denied"), 5000);
    }

    @Test
    public void storedFavoritesShownOnceAndRowsDeleteOpenDetailsAndDial() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        // Ids 1 and 3 hold the same name and number: the fragment must show them once and remove
        // id 3 from the DAO, keeping id 1.
        dao().insertOrReplaceInTx(new FavoritesEntity(1L, "Anna Berg", "0301234567"),
                new FavoritesEntity(2L, "Front desk", "100"),
                new FavoritesEntity(3L, "Anna Berg", "0301234567"),
                new FavoritesEntity(4L, "Carl Dorn", "0891112233"));
        MineFragment favorites = showFavorites(activity);
        Host.waitUntil(shows(favorites, 3), 5000);
        assertEquals("[Anna Berg, Front desk, Carl Dorn]", shownNames(favorites).toString());
        assertEquals(3, dao().count());
        assertNull(dao().load(3L));

        ListView list = (ListView) favorites.getView().findViewById(R.id.id_listview);
        // rela_details of the third shown row starts CallsLogDeteles for a result; the test builds
        // that screen by hand from the intent.
        list.getChildAt(2).findViewById(R.id.rela_details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        CallsLogDeteles screen = Robolectric.buildActivity(CallsLogDeteles.class, details).setup().get();
        assertEquals("Favorites details", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Carl Dorn", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
        // In favorites mode the details screen must hide its delete and right-hand buttons.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_deletes_people).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_right).getVisibility());

        // Child 0 of a row is its content and child 1 its menu; after the swipe the content must
        // sit left of 0, and the menu's first child deletes the row.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        swipeLeft(list, row);
        assertTrue(row.getChildAt(0).getLeft() < 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        Host.waitUntil(shows(favorites, 2), 5000);
        assertEquals("[Anna Berg, Carl Dorn]", shownNames(favorites).toString());
        assertNull(dao().load(2L));

        list = (ListView) favorites.getView().findViewById(R.id.id_listview);
        // Position 1 of the two remaining rows must dial its number as a type-2 message.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.awaitReceived(telpad, "{\"message\":\"0891112233\",\"type\":2}");
    }

    @Test
    public void rowActionsWhilePushedFavoritesArriveUseTheShownRow() throws Exception {
        Telpad telpad = Host.startTelpad();
        MainActivity activity = Host.launchLoggedIn(telpad);
        dao().insertOrReplaceInTx(new FavoritesEntity(1L, "Anna Berg", "0301234567"), new FavoritesEntity(2L, "Front desk", "100"));
        MineFragment favorites = showFavorites(activity);
        Host.waitUntil(shows(favorites, 2), 5000);

        Host.receive(activity, 11, "3"); // the announced favorites are still to come
        // The swipe and delete happen while the announced favorites are still awaited; the delete
        // must hit the row shown at position 0, id 1, and the click must dial the row shown at
        // position 1, number 100.
        ListView list = (ListView) favorites.getView().findViewById(R.id.id_listview);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        swipeLeft(list, row);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // A plain sleep leaves the main looper idle, so id 1 must be gone from the DAO without any
        // posted main-thread work having run.
        Thread.sleep(300);
        assertNull(dao().load(1L));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.awaitReceived(telpad, "{\"message\":\"100\",\"type\":2}");
    }

    private static FavoritesEntityDao dao() {
        return Host.app().getDaoSession().getFavoritesEntityDao();
    }

    /** A stand-in with its own permission and favorites (a JSON array's entries). */
    private static Telpad startTelpad(String permission, String favorites) throws Exception {
        // The JSON is the server's whole data: a fixed name, the given permission string, empty
        // call log and friends, and the favorites spliced between brackets, so favorites must be
        // comma-separated objects or empty.
        Telpad telpad = new Telpad("{\"name\":\"TELPAD Office\",\"permission\":\"" + permission
                + "\",\"callLog\":[],\"favorites\":[" + favorites + "],\"friends\":[]}");
        telpad.start();
        return telpad;
    }

    private static MineFragment showFavorites(MainActivity activity) {
        ((RadioGroup) activity.findViewById(R.id.radiogroup_actions)).check(R.id.main_radio_favorites);
        Host.run(300);
        return (MineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The names on the list's rows, top to bottom. */
    private static List<String> shownNames(MineFragment favorites) {
        ListView list = (ListView) favorites.getView().findViewById(R.id.id_listview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so rows scrolled out of view are missing.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static Callable<Boolean> shows(final MineFragment favorites, final int rows) {
        return new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) favorites.getView().findViewById(R.id.id_listview);
                // The child count must equal rows, or the visible count when fewer fit; for
                // example, 25 rows with last visible position 9 need 10 children.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows
                        && list.getChildCount() == Math.min(rows, list.getLastVisiblePosition() + 1);
            }
        };
    }

    /** A finger moved leftwards across the row, which opens its delete menu. */
    private static void swipeLeft(ListView list, View row) {
        // Touches down 10 px inside the list's right edge at the row's vertical middle, moves 100
        // px and then 250 px left 10 ms apart, and lifts there; every event keeps t as its down
        // time, as MotionEvent.obtain expects.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 250, y, 0));
    }

    private static Callable<Boolean> dialogTitled(final String title) {
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // True only while the latest AlertDialog is showing with exactly this title.
                return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        };
    }
}
