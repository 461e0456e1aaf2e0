/*
 * The fields are private and set only in getBeanFromCursor, so a bean always reflects one cursor
 * row. contactId takes no part in equals, hashCode or compareTo. Two entries with the same name
 * and number under different contacts therefore collapse into one in a HashSet or TreeSet.
 * compareTo returns 0 exactly when equals is true, so sorted and hashed collections agree on
 * duplicates.
 */
package com.privelor.smartdialer.bean;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.Serializable;

/**
 * One phone number of a contact on this phone. Two beans are equal when name and number are
 * equal; the natural order is by name, then by number.
 */
public class ContactsPhoneBean implements Serializable, Comparable<ContactsPhoneBean> {
    private static final long serialVersionUID = 1L;

    private long contactId;
    private String name;
    private String number;

    /**
     * Reads the current row of a cursor queried with ContactsUtils.Phone.PROJECTION_PRIMARY.
     */
    public static ContactsPhoneBean getBeanFromCursor(Cursor cursor) {
        ContactsPhoneBean bean = new ContactsPhoneBean();
        // Columns are looked up by name, so the cursor must include CONTACT_ID,
        // DISPLAY_NAME_PRIMARY and NUMBER.
        bean.contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        bean.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY));
        bean.number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        return bean;
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public int compareTo(ContactsPhoneBean another) {
        int result = compare(name, another.name);
        if (result == 0) {
            // The number decides only between equal names; for example, two entries named "Ann"
            // are ordered by their numbers.
            result = compare(number, another.number);
        }
        return result;
    }

    /** A null text sorts before any other. */
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsPhoneBean)) {
            return false;
        }
        ContactsPhoneBean other = (ContactsPhoneBean) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (number == null ? other.number == null : number.equals(other.number));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // Combines name and number with the usual multiplier 31; null counts as 0, which matches
        // equals treating two nulls as equal.
        result = 31 * result + (number == null ? 0 : number.hashCode());
        return result;
    }
}
