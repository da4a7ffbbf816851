/*
 * Drives the SOS, police, signal and screen-light activities through taps, touches and drags, each
 * opened by tapping its entry on the main screen. The tests then check the torch mode or the
 * colour of each light view against the clock. changes advances looper time in 10 ms steps, and
 * interval and the brightness checks build on it. The SOS test runs on the wall clock with a
 * camera that copies its parameters, and the write-access test swaps in Phone.PhoneSettings.
 */
package com.calvatia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calvatia.flashlight.activity.MainActivity;
import com.calvatia.flashlight.activity.SOSActivity;
import com.calvatia.flashlight.activity.Screen_Activity;
import com.calvatia.flashlight.activity.SignalLightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

    /** A camera that, like a phone's, hands out a new Parameters object on every getParameters. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands for, needed to construct a Parameters object bound to it.
         */
        @RealObject
        Camera real;

        /**
         * Handing out a copy means a flash mode set on a Parameters object reaches the camera only
         * through setParameters, as on a device.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            // Camera.Parameters has no public constructor, so it is built by reflection.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, real));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    @Test
    @Config(shadows = PhoneCamera.class)
    public void sosFlashesMorseOnTheTorchUntilTheButtonStopsIt() throws Exception {
        SOSActivity sos = Phone.open(Phone.start().get(), R.id.main_sos);
        sos.findViewById(R.id.sos_btn).performClick();
        // Times of each change after the first torch: S, O, S, the gap between words, then the
        // next pass's first torch.
        long[] expected = {250, 250, 250, 250, 250, 750, 750, 250, 750, 250, 750, 750, 250, 250, 250, 250, 250, 1750};
        List<Long> changes = new ArrayList<>();
        String mode = Camera.Parameters.FLASH_MODE_OFF;
        // The whole expected sequence lasts 8500 ms, so 12 s leaves room for a slow machine while
        // still bounding a run that never finishes.
        long end = System.currentTimeMillis() + 12000;
        // Polls every 5 ms of real time, idling the main looper each pass so work posted to it
        // runs, and stops once 19 changes are recorded.
        while (changes.size() <= expected.length && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = MainActivity.camera.getParameters().getFlashMode();
            // The assignment inside the condition updates mode on any change; changes are recorded
            // only from the first switch to torch onward, so an off before it is ignored.
            if (!now.equals(mode) && (mode = now) != null
                    && (now.equals(Camera.Parameters.FLASH_MODE_TORCH) || !changes.isEmpty())) {
                changes.add(System.currentTimeMillis());
            }
            Thread.sleep(5);
        }
        assertEquals(expected.length + 1, changes.size());
        for (int i = 0; i < expected.length; i++) {
            // For a dot of 250 the gap must lie between 150 and 650 ms, for a dash of 750 between
            // 650 and 1150.
            long took = changes.get(i + 1) - changes.get(i);
            // A busy machine can only make a step late: a dot must stay short of a dash.
            assertTrue("step " + i + " took " + took, took > expected[i] - 100 && took < expected[i] + 400);
        }
        // The last change counted is the next pass's first torch, so polling ended with the torch
        // on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, mode);

        sos.findViewById(R.id.sos_btn).performClick();
        assertFalse(sos.issos);
        assertTrue(shadowOf(MainActivity.camera).isReleased());
    }

    @Test
    public void policeIntroWaitsForATouchOnTheFirstVisitOnly() throws Exception {
        Activity main = Phone.start().get();
        Activity police = Phone.open(main, R.id.main_police);
        View light = police.findViewById(R.id.police_surface_red);
        // On a first visit the intro covers the screen and the light holds still for a full
        // second.
        assertEquals(View.VISIBLE, police.findViewById(R.id.police_intro).getVisibility());
        assertTrue(changes(light, 1000).isEmpty());
        // A single touch dismisses the intro and starts the flashing.
        police.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, police.findViewById(R.id.police_intro).getVisibility());
        // Within 500 ms the surface has shown blue, red and blue in turn.
        List<long[]> seen = changes(light, 500);
        assertEquals(colour(R.color.blue), seen.get(0)[1]);
        assertEquals(colour(R.color.red), seen.get(1)[1]);
        assertEquals(colour(R.color.blue), seen.get(2)[1]);

        // The second visit in the same test skips the intro and flashes at once.
        Activity again = Phone.open(main, R.id.main_police);
        assertEquals(View.GONE, again.findViewById(R.id.police_intro).getVisibility());
        assertFalse(changes(again.findViewById(R.id.police_surface_red), 500).isEmpty());
    }

    @Test
    public void policeDragsChangeTheIntervalAndTheBrightness() throws Exception {
        Activity police = Phone.open(Phone.start().get(), R.id.main_police);
        // This touch dismisses the intro first, so the drags below act on a running light.
        police.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View light = police.findViewById(R.id.police_surface_red);
        // The interval starts at 100 ms; 20 moves of 10 px to the right raise it to 300.
        assertEquals(100, interval(light));
        drag(police, 20, 10);
        assertEquals(300, interval(light));
        // A 400 px drag to the left, twice the one before, brings it back to 100 and no lower.
        drag(police, 40, -10);
        assertEquals(100, interval(light));
        assertBrightnessSteps(police);
    }

    @Test
    public void signalCyclesRedYellowGreenAfterTheIntroAndKeepsItsIntervalBounds() throws Exception {
        Activity main = Phone.start().get();
        Activity signal = Phone.open(main, R.id.main_signal);
        View light = signal.findViewById(R.id.signal_webview);
        assertEquals(View.VISIBLE, signal.findViewById(R.id.signal_intro).getVisibility());
        // Before the intro is dismissed the signal shows red and does not change.
        assertEquals(colour(R.color.red), colour(light));
        assertTrue(changes(light, 1000).isEmpty());
        signal.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        List<long[]> seen = changes(light, 500);
        long[] cycle = {colour(R.color.red), colour(R.color.yellow), colour(R.color.green)};
        for (int i = 1; i < seen.size(); i++) {
            // Maps the previous colour to its place in the cycle; anything that is not red or
            // yellow counts as green.
            int at = (int) (seen.get(i - 1)[1] == cycle[0] ? 0 : seen.get(i - 1)[1] == cycle[1] ? 1 : 2);
            assertEquals(cycle[(at + 1) % 3], seen.get(i)[1]);
        }
        assertEquals(50, interval(light));
        clickBack(signal, R.id.signal_toolbar);

        signal = Phone.open(main, R.id.main_signal);
        light = signal.findViewById(R.id.signal_webview);
        assertEquals(View.GONE, signal.findViewById(R.id.signal_intro).getVisibility());
        // 800 px to the right raises the interval to 1100 ms, and 1000 px to the left brings it
        // back to its 50 ms floor.
        drag(signal, 80, 10);
        assertEquals(1100, interval(light));
        drag(signal, 100, -10);
        assertEquals(50, interval(light));
        assertBrightnessSteps(signal);
    }

    @Test
    public void signalStopsChangingOnceItsScreenIsDestroyed() throws Exception {
        Activity main = Phone.start().get();
        main.findViewById(R.id.main_signal).performClick();
        // Keeps the controller so that the screen's lifecycle can be driven to destroy.
        ActivityController<? extends Activity> signal = Phone.start(shadowOf(main).getNextStartedActivity());
        signal.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(changes(signal.get().findViewById(R.id.signal_webview), 200).isEmpty());
        signal.pause().stop().destroy();
        // Snapshot of the static counter; 500 ms of looper time after destroy must leave it
        // unchanged.
        int counter = SignalLightActivity.counter;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(counter, SignalLightActivity.counter);
    }

    @Test
    @Config(shadows = Phone.PhoneSettings.class)
    public void dragsWithoutWriteAccessStepOnlyTheWindowBrightness() throws Exception {
        // System brightness is set to 100 while writes are still allowed.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Phone.refuseWriteSettings();
        Activity main = Phone.start().get();
        for (int entry : new int[]{R.id.main_police, R.id.main_signal}) {
            Activity screen = Phone.open(main, entry);
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // After the touch that dismisses the intro, a 20 px drag downward lowers the level by
            // one step of 10.
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 101, 320, 0));
            // The window alone takes the new level, 90 of 255, and the refused write leaves the
            // system setting at 100.
            assertEquals(90 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
            assertEquals(100, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        }
    }

    @Test
    public void screenLightTapSwitchesWhiteAndBlackAndOutlivesItsAdRequest() throws Exception {
        Screen_Activity screen = Phone.open(Phone.start().get(), R.id.main_screen);
        // Runs the ad request and the work it posts; the screen must neither finish nor start
        // another activity.
        screen.firsttimeloadad();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ImageView button = screen.findViewById(R.id.touch);
        View surface = screen.findViewById(R.id.screen_webview);
        // The first tap lights the surface white with the screen_on icon; the second turns it
        // black with power_off.
        button.performClick();
        assertEquals(colour(R.color.white_color), colour(surface));
        assertEquals(R.drawable.screen_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(colour(R.color.black), colour(surface));
        assertEquals(R.drawable.power_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachToolbarBackArrowLeavesItsScreen() throws Exception {
        Activity main = Phone.start().get();
        MainActivity.camera = null; // as on a phone where the camera could not be opened
        int[] entries = {R.id.main_sos, R.id.main_police, R.id.main_signal, R.id.main_screen};
        int[] toolbars = {R.id.sos_toolbar, R.id.police_toolbar, R.id.signal_toolbar, R.id.screen_toolbar};
        for (int i = 0; i < entries.length; i++) {
            Activity screen = Phone.open(main, entries[i]);
            clickBack(screen, toolbars[i]);
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Clicks every ImageButton among the toolbar's direct children; the support Toolbar's
     * navigation arrow is one of them.
     */
    static void clickBack(Activity screen, int toolbarId) {
        ViewGroup toolbar = (Toolbar) screen.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Up, down, then the bounds: 10 a step, never above 255 nor down to 0. */
    private static void assertBrightnessSteps(Activity screen) {
        // Each case is {level before, vertical drag in px, level after}: 20 px up from 100 gives
        // 110, and 20 px down from 110 gives 100. Up from 250 stays at 250, and down from 10 stays
        // at 10.
        int[][] cases = {{100, -20, 110}, {110, 20, 100}, {250, -20, 250}, {10, 20, 10}};
        for (int[] c : cases) {
            Settings.System.putInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, c[0]);
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 101, 300 + c[1], 0));
            assertEquals(c[2], Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        }
        // The window takes the last level written: 100.
        assertEquals(100 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** Horizontal drag of the given number of move events, each dx pixels. */
    private static void drag(Activity screen, int moves, int dx) {
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int i = 1; i <= moves; i++) {
            screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 + i * dx, 300 + i, 0));
        }
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500 + moves * dx, 300 + moves, 0));
    }

    /** The time between two colour changes, once changes made before a drag have passed. */
    private static long interval(View light) {
        List<long[]> seen = changes(light, 3500);
        // Changes at 10, 110 and 210 ms give 100; the first change is skipped because it may still
        // be paced by the interval set before the drag.
        return seen.get(2)[0] - seen.get(1)[0];
    }

    /** Steps the clock 10 ms at a time and lists each change of the light's colour as {ms, colour}. */
    private static List<long[]> changes(View light, long ms) {
        List<long[]> seen = new ArrayList<>();
        int last = colour(light);
        for (long t = 10; t <= ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (colour(light) != last) {
                last = colour(light);
                seen.add(new long[]{t, last});
            }
        }
        return seen;
    }

    private static int colour(View light) {
        // An ImageView is read by its drawable and any other view by its background; a missing
        // drawable reads 0, and any other drawable must be a ColorDrawable.
        Drawable drawable = light instanceof ImageView ? ((ImageView) light).getDrawable() : light.getBackground();
        return drawable == null ? 0 : ((ColorDrawable) drawable).getColor();
    }

    private static int colour(int resId) {
        return ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), resId);
    }
}
