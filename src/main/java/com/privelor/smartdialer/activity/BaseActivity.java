/*
 * Gives every subclass the same wiring: the context field and titleView are filled before any
 * abstract hook runs, so the hooks may use both. The broadcast relay exists only between onResume
 * and onPause. Because onCreate finishes before onResume, no onReceive call can arrive while the
 * hooks are still setting up views.
 */
package com.privelor.smartdialer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.view.TitleView;

/**
 * Base of the app's screens: sets the layout, then calls findViews, init, initGetData and
 * widgetListener in that order. While the screen is shown, each TELPAD message broadcast
 * (Custom.CONNECT_ACTIVE) reaches onReceive.
 */
public abstract class BaseActivity extends Activity {
    protected Context context;
    /** The title bar with id view_title; null when the layout has none. */
    protected TitleView titleView;

    /**
     * Forwards to the overridable onReceive, so a subclass only overrides that method and never
     * registers a receiver of its own.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onReceive(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getContentViewId());
        titleView = (TitleView) findViewById(R.id.view_title);
        findViews();
        init();
        initGetData();
        widgetListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the two calls must stay paired; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, new IntentFilter(Custom.CONNECT_ACTIVE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    protected void onReceive(Context context, Intent intent) {
    }

    protected abstract int getContentViewId();

    protected abstract void findViews();

    protected abstract void init();

    protected abstract void initGetData();

    protected abstract void widgetListener();
}
