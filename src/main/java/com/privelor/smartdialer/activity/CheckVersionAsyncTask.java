/*
 * Downloads the page named by params[0] on a background thread and takes the first version after
 * itemprop="softwareVersion">. Back on the UI thread it compares that version with versionName.
 * The same address is both the page that is read and the link the Update button opens. Any
 * exception while fetching turns into a null result, which ends the task without a dialog.
 */
package com.privelor.smartdialer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's store page and, when it names a version newer than the installed one, offers
 * the update. Errors are only logged.
 */
public class CheckVersionAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "CheckVersionAsyncTask";
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9.]+)");

    private final Context context;
    private final String versionName;
    private String url;

    public CheckVersionAsyncTask(Context context, String versionName) {
        this.context = context;
        this.versionName = versionName;
    }

    @Override
    protected String doInBackground(String... params) {
        // Kept in a field because onPostExecute needs it for the Update button; AsyncTask runs
        // onPostExecute after doInBackground has returned, so the field is set by then.
        url = params[0];
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5 seconds; the exception thrown then is
            // caught below and the result becomes null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            reader.close();
            Matcher matcher = VERSION.matcher(page);
            // Only the first match counts; group 1 is the run of digits and dots without the
            // whitespace before it.
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            Log.w(TAG, "version check failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        // A failed fetch, an equal version or an older version shows nothing.
        if (storeVersion == null || compare(storeVersion, versionName) <= 0) {
            return;
        }
        new AlertDialog.Builder(context).setTitle("Update")
                .setMessage("Version " + storeVersion + " is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /** Compares dotted versions number by number, e.g. "1.10" is newer than "1.9". */
    static int compare(String a, String b) {
        // Parts are split on dots, and a part missing from the shorter string counts as 0, so "2"
        // and "2.0" compare equal. Tracing "1.10" against "1.9": index 0 gives 1 and 1, index 1
        // gives 10 and 9, so the result is 1. Every part must parse as an int; otherwise
        // Integer.parseInt throws NumberFormatException.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int nb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
