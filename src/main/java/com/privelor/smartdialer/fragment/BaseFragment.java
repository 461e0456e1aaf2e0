/*
 * Lets each tab keep one view hierarchy for the lifetime of the fragment object, so values held in
 * views and fields set in the hooks survive switching tabs. context is captured from getActivity
 * only on the first onCreateView. The broadcast relay is registered on the host activity rather
 * than on the fragment.
 */
package com.privelor.smartdialer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.view.TitleView;

/**
 * Base of the tabs: the view is built once per instance (getViews, findViews, init, initGetData,
 * widgetListener) and the same view is returned each time the tab is shown again. While the tab is
 * shown, each TELPAD message broadcast (Custom.CONNECT_ACTIVE) reaches onReceive.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /** The title bar with id view_title; null when the layout has none. */
    protected TitleView titleView;
    private View rootView;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragment.this.onReceive(context, intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null only on the first call for this fragment instance, so the setup hooks run once even
        // when the framework destroys and re-creates the view.
        if (rootView == null) {
            context = getActivity();
            rootView = getViews();
            titleView = (TitleView) rootView.findViewById(R.id.view_title);
            findViews();
            init();
            initGetData();
            widgetListener();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // When the view is reused, it was first removed from its old parent above; a view can have
        // only one parent, and adding it again while still attached would throw
        // IllegalStateException.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the host activity and removed from it in onPause; both calls must go to
        // the same activity for the unregister to succeed.
        getActivity().registerReceiver(receiver, new IntentFilter(Custom.CONNECT_ACTIVE));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    public View findViewById(int id) {
        // Searches the cached root, so it can be used only after getViews has returned, that is
        // from findViews on.
        return rootView.findViewById(id);
    }

    protected void onReceive(Context context, Intent intent) {
    }

    protected abstract View getViews();

    protected abstract void findViews();

    protected abstract void init();

    protected abstract void initGetData();

    protected abstract void widgetListener();
}
