/*
 * Checks that the contacts tab lists the rows of a contacts provider registered in the test, and
 * that tapping a row dials through the Telpad server and switches back to the keypad. After the
 * device reports a type-80 message, a tap must only show a failure toast instead. PhoneContacts
 * answers the app's callables query with two fixed rows. The test waits for BaseApplication's
 * connect data to hold both rows before opening the tab.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import telpad.Telpad;

/**
 * The contacts tab lists the phone's contacts and dials them through the TELPAD.
 * <p>
 * BaseApplication queries the contacts provider in its onCreate, off the main thread. On a phone
 * the provider is there before the app's process starts; here the application is created lazily
 * (on the test's first use of it), so the provider is registered before the app's query runs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactsTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void contactsTabListsPhoneContactsAndDialsThem() throws Exception {
        // Must come before a launch first creates the application, since the application's
        // contacts query would otherwise find no provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneContacts());
        Telpad telpad = Host.startTelpad();
        final MainActivity activity = Host.launchLoggedIn(telpad);
        // getConnectData is filled off the main thread, so the test polls until both provider rows
        // are there.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Host.app().getConnectData().size() == 2;
            }
        }, 5000);

        activity.findViewById(R.id.main_radio_contacts).performClick();
        // 200 ms of looper time lets the tab switch settle; populateItems then lays out the rows
        // so getChildAt finds them.
        Host.run(200);
        ListView list = (ListView) activity.findViewById(R.id.id_listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The provider returns the contact with id 7 first, yet the list shows the id-5 contact
        // first, so the list does not keep the provider's row order.
        assertEquals("Anna Berg", ((TextView) list.getChildAt(0).findViewById(R.id.id_name)).getText().toString());
        assertEquals("089 111-2233", ((TextView) list.getChildAt(1).findViewById(R.id.id_phone)).getText().toString());

        shadowOf(list).performItemClick(0);
        // The first row's number must go out as a type-2 message, and the radio group must switch
        // back to the keypad.
        Host.awaitReceived(telpad, "{\"message\":\"030 123-4567\",\"type\":2");
        assertEquals(R.id.main_radio_keyboard,
                ((RadioGroup) activity.findViewById(R.id.radiogroup_actions)).getCheckedRadioButtonId());

        // Line in use: the TELPAD can't dial now.
        Host.receive(activity, 80, "2");
        // The dial switched to the keypad, so the contacts tab is opened again before the second
        // tap.
        activity.findViewById(R.id.main_radio_contacts).performClick();
        Host.run(200);
        shadowOf(list).performItemClick(1);
        assertEquals("operation failed !", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts provider: its numbers, one row each, the columns BaseApplication asks for; no photos. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, as ContentProvider.onCreate expects.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only ContactsUtils.Phone.CONTENT_CALLABLES_URI is answered; any other URI gets null.
            if (!uri.equals(ContactsUtils.Phone.CONTENT_CALLABLES_URI)) {
                return null;
            }
            // Columns are PROJECTION_PRIMARY, so each row's four values must follow its order: two
            // numbers, then a name and a phone number.
            MatrixCursor cursor = new MatrixCursor(ContactsUtils.Phone.PROJECTION_PRIMARY);
            cursor.addRow(new Object[] {7, 2, "Carl Dorn", "089 111-2233"});
            cursor.addRow(new Object[] {5, 1, "Anna Berg", "030 123-4567"});
            return cursor;
        }

        /**
         * Type lookups and writes do nothing: they return null or zero changed rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
