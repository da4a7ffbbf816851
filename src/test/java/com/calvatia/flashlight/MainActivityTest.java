/*
 * Checks the launcher screen against the shared static camera. The power button switches its flash
 * mode, each entry starts its own screen, and the shortcut extra forwards to Shortcut_Activity.
 * After SOS has released the camera, the button still drives it once the main screen resumes.
 * Phone.start creates the main surface, which opens the camera before any tap.
 */
package com.calvatia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.calvatia.flashlight.activity.MainActivity;
import com.calvatia.flashlight.activity.PoliceLightActivity;
import com.calvatia.flashlight.activity.SOSActivity;
import com.calvatia.flashlight.activity.Screen_Activity;
import com.calvatia.flashlight.activity.Setting_Activity;
import com.calvatia.flashlight.activity.Shortcut_Activity;
import com.calvatia.flashlight.activity.SignalLightActivity;
import com.calvatia.flashlight.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the mode through a fresh getParameters call, so it sees what the torch code has set on
     * the camera.
     */
    private static String flashMode() {
        return MainActivity.camera.getParameters().getFlashMode();
    }

    @Test
    public void powerButtonSwitchesTheSharedTorch() throws Exception {
        Activity main = Phone.start().get();
        main.findViewById(R.id.power_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        main.findViewById(R.id.power_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Activity main = Phone.start().get();
        int[] entries = {R.id.main_sos, R.id.main_police, R.id.main_signal, R.id.main_screen, R.id.main_settings};
        Class<?>[] screens = {SOSActivity.class, PoliceLightActivity.class, SignalLightActivity.class,
                Screen_Activity.class, Setting_Activity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each check
            // sees the one its tap just started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shortcutIntentOpensTheShortcutScreen() throws Exception {
        // The launcher's own intent is reused so that the copy names the same component, with the
        // shortcut flag added.
        Intent launch = Phone.start().getIntent();
        Activity main = Phone.start(new Intent(launch).putExtra(Constant.IS_SHORTCUT, true)).get();
        // The main screen finishes itself instead of showing, having started Shortcut_Activity.
        assertTrue(main.isFinishing());
        assertEquals(Shortcut_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void powerButtonStillWorksAfterSosReleasedTheCamera() throws Exception {
        ActivityController<? extends Activity> main = Phone.start();
        SOSActivity sos = Phone.open(main.get(), R.id.main_sos);
        // Main is paused and stopped as it would be while SOS covers it.
        main.pause().stop();
        // Starting and then stopping SOS leaves the shared camera released.
        sos.findViewById(R.id.sos_btn).performClick();
        sos.findViewById(R.id.sos_btn).performClick();
        assertTrue(shadowOf(MainActivity.camera).isReleased());
        sos.onBackPressed();
        // Resuming reopens the camera through initialize, so the new camera is not released and
        // the power button drives it.
        main.restart().resume();
        assertFalse(shadowOf(MainActivity.camera).isReleased());
        main.get().findViewById(R.id.power_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }
}
