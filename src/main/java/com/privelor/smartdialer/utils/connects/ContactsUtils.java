/*
 * Matches a phone number against the contacts list that BaseApplication already holds, and derives
 * display data from the match: the contact's stored form of the number, or the contact's photo.
 * Numbers are compared after removeAllSpace strips spaces, dashes and parentheses. Formatting
 * therefore doesn't matter, but a prefix does: "+1 555 1234567" and "5551234567" don't match. The
 * Phone class supplies the URI and columns for the query that fills that list. The photo lookup
 * reads the contacts provider and falls back to the bundled default avatar.
 */
package com.privelor.smartdialer.utils.connects;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.bean.ContactsPhoneBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Access to the phone's contacts: the query BaseApplication runs, and lookups of a number in the
 * contacts it loaded (BaseApplication.getConnectData()).
 */
public class ContactsUtils {
    private static final String TAG = ContactsUtils.class.getSimpleName();

    /**
     * The contacts query: one row per phone number of a contact.
     */
    public static final class Phone {
        /** Phone numbers of all contacts. */
        public static final Uri CONTENT_CALLABLES_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        /** Columns read by ContactsPhoneBean.getBeanFromCursor. */
        public static final String[] PROJECTION_PRIMARY = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
    }

    /**
     * Removes spaces, dashes and parentheses: "(555) 123-4567" becomes "5551234567". An entry
     * with no number gives null.
     */
    public static String removeAllSpace(String str) {
        // Each replace returns a new string, so the input is left untouched; a plus sign and
        // letters are kept.
        return str == null ? null : str.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
    }

    /**
     * The photo of the contact whose number matches number (compared without spaces, dashes
     * and parentheses); the default avatar when no contact matches or it has no photo.
     */
    public static Bitmap getContactsPhoto(Context context, String number) {
        // Only the first matching entry is used, so two contacts sharing a number both get the
        // first one's photo.
        ContactsPhoneBean bean = findContact(number);
        if (bean != null) {
            // The photo belongs to the contact, not to the phone row, so the URI is built from the
            // contact id.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bean.getContactId());
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
            // A null stream means the contact has no photo, and the code falls through to the
            // default avatar.
            if (in != null) {
                try {
                    Bitmap photo = BitmapFactory.decodeStream(in);
                    // A stream that doesn't decode gives null and also ends in the default avatar.
                    if (photo != null) {
                        return photo;
                    }
                } finally {
                    // The finally block runs on both the early return and the fall-through, so the
                    // stream is always closed; a failure to close is only logged.
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }
            }
        }
        return getDefaultPhoto(context);
    }

    /**
     * number as the matching contact stores it (e.g. "555 123-4567" for "5551234567"), or number
     * itself when no contact matches.
     */
    public static String getAllNumber(Context context, String number) {
        // A null number finds no contact and is returned as null.
        ContactsPhoneBean bean = findContact(number);
        return bean == null ? number : bean.getNumber();
    }

    /**
     * The first loaded contact whose number equals number without spaces, dashes, parentheses;
     * null for no number.
     */
    private static ContactsPhoneBean findContact(String number) {
        if (number == null) {
            return null;
        }
        // number is non-null here, so target is non-null too and target.equals can't throw.
        String target = removeAllSpace(number);
        List<ContactsPhoneBean> mList = BaseApplication.getBaseApplication().getConnectData();
        // This is a linear scan over every loaded row, one row per phone number of a contact; each
        // row's number is normalised again on every call.
        for (ContactsPhoneBean bean : mList) {
            if (bean != null && bean.getNumber() != null && target.equals(removeAllSpace(bean.getNumber()))) {
                return bean;
            }
        }
        return null;
    }

    /** R.drawable.dialer_left_user_img_default as a Bitmap. */
    private static Bitmap getDefaultPhoto(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.dialer_left_user_img_default);
        // A bitmap drawable already holds its pixels, which are returned as they are; other
        // drawables are rendered into a new bitmap below.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size, which it rejects.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
