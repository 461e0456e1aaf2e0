/*
 * Subclasses the base CircleImageView with only its three constructors, so layouts can name this
 * class and get the same centre-cropped circular drawing.
 */
package com.privelor.smartdialer.view.connect;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact photo's round image view; the same drawing as the base CircleImageView.
 */
public class CircleImageView extends com.privelor.smartdialer.view.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
