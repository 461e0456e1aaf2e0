/*
 * Drives OverlayView.mOverlayView directly on top of an activity launched through Host. The test
 * finds the overlay's window by comparing the views in Robolectric's shadow window manager before
 * and after show. Key clicks are checked in one of two ways: by the JSON text a Telpad instance
 * must receive, or by the activity the overlay starts. Host.receive is given a message type and
 * text, and the tests then check whether the overlay hides, shows the caller, or stops changing.
 */
package com.privelor.smartdialer.socket.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privelor.smartdialer.Host;
import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.LoginActivity;
import com.privelor.smartdialer.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import telpad.Telpad;

/** The incoming call overlay over other windows, its keys, and the messages that hide it. */
@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void overlayKeysSendTheirMessages() throws Exception {
        Telpad telpad = Host.startTelpad();
        activity = Host.launchLoggedIn(telpad);
        OverlayView.mOverlayView overlay = new OverlayView().new mOverlayView();
        View view = show(overlay, "0301234567");
        assertEquals("0301234567", text(view, R.id.txt_phone_num));

        view.findViewById(R.id.btn_one).performClick();
        view.findViewById(R.id.btn_two).performClick();
        // Typed digits are appended in click order, so pressing one and then two leaves "12" in
        // the edit field before the call key sends it.
        assertEquals("12", text(view, R.id.edit_phone_show));
        view.findViewById(R.id.btn_call).performClick();
        Host.awaitReceived(telpad, "{\"message\":\"12\",\"type\":2");

        // The keys below are checked only after message 84 has been received. Their expected sends
        // depend on the state that message leaves behind.
        Host.receive(activity, 84, "");
        view.findViewById(R.id.btn_five).performClick();
        Host.awaitReceived(telpad, "{\"message\":\"5\",\"type\":1");
        view.findViewById(R.id.ib_sound).performClick();
        Host.awaitReceived(telpad, "{\"message\":\"0\",\"type\":5");
        view.findViewById(R.id.btn_call_in_hold_down).performClick();
        Host.awaitReceived(telpad, "\"type\":3");
    }

    @Test
    public void lineMessagesHideOverlayAndCodeOpensLogin() {
        activity = Host.launch();
        // Shows a fresh overlay for each type, because the one before has already been removed.
        // The type goes into the assertion text so that a failure names the message that did not
        // hide the overlay.
        for (int type : new int[] {80, 85, 86, 87, 40}) {
            View view = show(new OverlayView().new mOverlayView(), "0301234567");
            Host.receive(activity, type, "1");
            assertFalse("type " + type, overlayViews().contains(view));
        }

        View view = show(new OverlayView().new mOverlayView(), "0301234567");
        // Presses #, #, *, * and # with no activity started yet. The sixth key, another #,
        // completes the sequence, and only then must LoginActivity start.
        for (int key : new int[] {R.id.btn_jing, R.id.btn_jing, R.id.btn_star, R.id.btn_star, R.id.btn_jing}) {
            view.findViewById(key).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        view.findViewById(R.id.btn_jing).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingCallShowsCallerAndHiddenOverlayStopsBlinking() {
        activity = Host.launch();
        OverlayView.mOverlayView overlay = new OverlayView().new mOverlayView();
        // The overlay starts with an empty number, so the number it shows afterwards can only have
        // come from message 83.
        View view = show(overlay, "");
        Host.receive(activity, 83, "0301234567");
        assertEquals("0301234567", text(view, R.id.txt_phone_num));

        Host.receive(activity, 85, "");
        // Records the prompt colour right after message 85 hides the overlay. An unchanged colour
        // after Host.run(2500) shows that nothing keeps recolouring the hidden prompt.
        int color = overlay.txt_prompt.getCurrentTextColor();
        Host.run(2500);
        assertEquals(color, overlay.txt_prompt.getCurrentTextColor());
    }

    /** Shows the overlay over the activity; returns the view it added to the window manager. */
    private View show(OverlayView.mOverlayView overlay, String number) {
        // Takes a snapshot before show, so that views already in the window manager, such as the
        // activity's own, drop out of the difference.
        List<View> before = overlayViews();
        overlay.show(activity, number, 60);
        List<View> added = overlayViews();
        added.removeAll(before);
        // Exactly one new view must appear. A second added window, or none, fails here.
        assertEquals(1, added.size());
        // The seek bar id confirms that the added view is the overlay's layout and not some other
        // window.
        assertTrue(added.get(0).findViewById(R.id.sk_bar) != null);
        return added.get(0);
    }

    private List<View> overlayViews() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // Copied into a new list, so removeAll in show changes only this snapshot, never the
        // shadow's own list.
        return new ArrayList<View>(shadow.getViews());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
