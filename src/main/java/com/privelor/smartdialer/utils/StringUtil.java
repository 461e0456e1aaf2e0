/*
 * Two helpers. One looks up a contact's name for a number in the app's cached contact list from
 * BaseApplication; the other asks ConnectivityManager whether a usable network is active.
 */
package com.privelor.smartdialer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.bean.ContactsPhoneBean;
import com.privelor.smartdialer.utils.connects.ContactsUtils;

import java.util.List;

/**
 * Text helpers for numbers and the network state.
 */
public class StringUtil {

    /**
     * Name of the phone contact whose number equals number once spaces, dashes and parentheses
     * are removed from both; "" when no contact matches.
     */
    public static String addCallLog(Context context, String number) {
        // Both sides go through ContactsUtils.removeAllSpace, so numbers that differ only in what
        // it strips still match.
        String target = ContactsUtils.removeAllSpace(number);
        List<ContactsPhoneBean> mList = BaseApplication.getBaseApplication().getConnectData();
        // Scans in list order and returns the first match; null entries and entries with a null
        // number are skipped.
        for (ContactsPhoneBean bean : mList) {
            if (bean != null && bean.getNumber() != null
                    && target.equals(ContactsUtils.removeAllSpace(bean.getNumber()))) {
                // A match with a null name returns an empty string, the same as no match.
                return bean.getName() == null ? "" : bean.getName();
            }
        }
        return "";
    }

    /**
     * True when there is an active network that is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which yields false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
