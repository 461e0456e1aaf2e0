/*
 * A title-less dialog whose content is custom_dialog_layout. The constructor finds the text view
 * once, and setProgress changes its text.
 */
package com.privelor.smartdialer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.privelor.smartdialer.R;

/**
 * A waiting dialog: a spinning progress bar with a line of text (layout custom_dialog_layout).
 */
public class CustomDialog extends Dialog {

    private TextView txtProgress;

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);
        txtProgress = (TextView) findViewById(R.id.custom_dialog_txt_progress);
    }

    /** Sets the text shown beside the progress bar. */
    public void setProgress(String text) {
        txtProgress.setText(text);
    }
}
