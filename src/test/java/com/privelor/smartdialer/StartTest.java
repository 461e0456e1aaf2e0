/*
 * Launches MainActivity through Host and drains the main looper. It then checks three things:
 * KeyboardDial fills the content frame, the keyboard radio button is the checked one, and the
 * application started PhoneService and then AlarmFakeService, in that order.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.KeyboardDial;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.service.AlarmFakeService;
import com.privelor.smartdialer.service.PhoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The launcher intent starts the app with the keypad tab and its services. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void launcherShowsKeypadAndStartsServices() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Host.launchController().get();
        // Runs the tasks waiting on the main looper, so that work the activity posted during
        // launch is done before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof KeyboardDial);
        assertEquals(R.id.main_radio_keyboard,
                ((RadioGroup) activity.findViewById(R.id.radiogroup_actions)).getCheckedRadioButtonId());
        ShadowApplication shadowApp = shadowOf(app);
        // getNextStartedService hands out started services one at a time, oldest first. These two
        // checks therefore also require PhoneService to have been started before AlarmFakeService.
        assertEquals(PhoneService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(AlarmFakeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
