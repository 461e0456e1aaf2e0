/*
 * Builds a title bar by inflating view_title into this FrameLayout and keeping its left, title and
 * right text views. The setters change text, click listeners and visibility; setting a button's
 * text and listener also makes that button visible. setBackBtn wires the left button to finish the
 * Activity found by unwrapping the view's context.
 */
package com.privelor.smartdialer.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privelor.smartdialer.R;

/**
 * Title bar of a screen: a left button, a centred title and a right button
 * (layout view_title). The buttons stay hidden until they are set.
 */
public class TitleView extends FrameLayout {

    private TextView txt_left;
    private TextView txt_title;
    private TextView txt_right;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById can find them right away.
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        txt_left = (TextView) findViewById(R.id.txt_left);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_right = (TextView) findViewById(R.id.txt_right);
    }

    public void setTitle(String title) {
        txt_title.setText(title);
    }

    /**
     * Shows the left button with the given text; a tap finishes the hosting Activity.
     */
    public void setBackBtn(String text) {
        setLeftBtn(text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view's context may be a wrapper such as a themed context, so it is unwrapped
                // rather than cast.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    public void setLeftBtn(String text, OnClickListener listener) {
        txt_left.setText(text);
        txt_left.setOnClickListener(listener);
        txt_left.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(String text, OnClickListener listener) {
        txt_right.setText(text);
        txt_right.setOnClickListener(listener);
        txt_right.setVisibility(View.VISIBLE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. Unlike setRightBtn, it leaves the text and listener
     * as they are.
     */
    public void setRightBtnVisibility(int visibility) {
        txt_right.setVisibility(visibility);
    }

    /** Text of the left button. */
    public String getLeftBtnText() {
        return txt_left.getText().toString();
    }

    /** Text of the right button. */
    public String getRightBtnText() {
        return txt_right.getText().toString();
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until it reaches an Activity. A
     * context that isn't a wrapper ends the walk with null, and the back button then does nothing.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
