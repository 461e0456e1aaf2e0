/*
 * Places one view over other apps. init inflates a layout with no parent, adds it to the window
 * manager with the caller's layout parameters, and stores the result in mOverlay. monitor is the
 * lock subclasses share when touching mOverlay, but init itself takes no lock.
 */
package com.privelor.smartdialer.utils.calling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of a view shown over other apps through the WindowManager. Subclasses guard mOverlay with
 * monitor and remove it from the WindowManager themselves.
 */
public class Overlay {
    protected final Object monitor = new Object();
    protected ViewGroup mOverlay;

    /**
     * Inflates layoutRes, adds it to the WindowManager with params, keeps it as mOverlay and
     * returns it.
     */
    protected ViewGroup init(Context context, int layoutRes, WindowManager.LayoutParams params) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no parent, the inflated root gets no layout params from a container, so the params
        // given to addView decide its size and position.
        ViewGroup overlay = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, null);
        wm.addView(overlay, params);
        mOverlay = overlay;
        return overlay;
    }
}
