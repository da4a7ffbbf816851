/*
 * Checks that the app's phone-state and SMS broadcast receivers drive the torch only after the
 * matching switch in settings is on. It does this by sampling the shared camera's flash mode while
 * broadcasts arrive. broadcast delivers an intent to this package and drains the main looper, so
 * receivers have run before any assertion. torchDuring runs a wait or a broadcast on the test
 * thread while a second thread records each change of MainActivity.camera's flash mode. Each test
 * starts the main activity before the watcher reads MainActivity.camera.
 */
package com.calvatia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvatia.flashlight.Receiver.IncommingSMSReceiver;
import com.calvatia.flashlight.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;
    private static final String OFF = Camera.Parameters.FLASH_MODE_OFF;
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app's receivers, and idling the main looper runs the
        // queued receivers before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state) {
        // Builds the broadcast sent on a call-state change, carrying the new state as its extra.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /**
     * Returned as a Runnable so torchDuring can time a plain pause as its action.
     */
    private static Runnable waitMs(final long ms) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    // Wrapped because Runnable.run cannot throw a checked exception.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Each flash mode that the shared camera takes while the action runs, watched from another thread. */
    private static List<String> torchDuring(Runnable action) throws InterruptedException {
        // Synchronized because the watcher adds from its own thread and the test thread reads the
        // list after join.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final AtomicBoolean running = new AtomicBoolean(true);
        Thread watcher = new Thread() {
            @Override
            public void run() {
                // Starting from the current mode records only changes, so a torch that stays off
                // yields an empty list.
                String last = MainActivity.camera.getParameters().getFlashMode();
                while (running.get()) {
                    String now = MainActivity.camera.getParameters().getFlashMode();
                    // Null readings are skipped, and last moves only with a recorded value; the
                    // sequence OFF, TORCH, TORCH, OFF yields [TORCH, OFF].
                    if (now != null && !now.equals(last)) {
                        seen.add(last = now);
                    }
                    // Samples about once a millisecond, so a change shorter than one sample can go
                    // unseen.
                    LockSupport.parkNanos(1000000);
                }
            }
        };
        watcher.start();
        action.run();
        running.set(false);
        // Joining before returning means the watcher adds nothing further after the caller starts
        // reading.
        watcher.join();
        return seen;
    }

    @Test
    public void ringingBlinksTheTorchEvery500msUntilAnsweredOrIdleOnlyWithTheSwitchOn() throws Exception {
        // With the call switch at its default, 700 ms of ringing must leave the flash mode
        // untouched.
        Activity main = Phone.start().get();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Collections.emptyList(), torchDuring(waitMs(700)));

        // Clicking the call row in settings turns its switch on, as SettingsTest checks through
        // Preference.
        Phone.open(main, R.id.main_settings).findViewById(R.id.incoming_calllayout).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ticks at 500 and 1000 ms; a busy machine may let the wait run into the third.
        List<String> blinks = torchDuring(waitMs(1250));
        assertEquals(Arrays.asList(TORCH, OFF), blinks.subList(0, 2));
        assertTrue(blinks.size() <= 3);
        // Once the call is answered, no change may follow for 800 ms, and the torch must be left
        // off.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Collections.emptyList(), torchDuring(waitMs(800)));
        assertEquals(OFF, MainActivity.camera.getParameters().getFlashMode());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Only the first change is checked, because 750 ms surely covers the tick at 500 ms.
        assertEquals(TORCH, torchDuring(waitMs(750)).get(0));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Collections.emptyList(), torchDuring(waitMs(800)));
        assertEquals(OFF, MainActivity.camera.getParameters().getFlashMode());
    }

    @Test
    public void smsShowsAToastAndFlashesOnceOnlyWithTheSwitchOn() throws Exception {
        Activity main = Phone.start().get();
        final Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Runnable receive = new Runnable() {
            @Override
            public void run() {
                broadcast(sms);
            }
        };
        // Without the SMS switch, a message still shows the toast but must not touch the flash
        // mode.
        assertEquals(Collections.emptyList(), torchDuring(receive));
        assertEquals("message received", ShadowToast.getTextOfLatestToast());

        Phone.open(main, R.id.main_settings).findViewById(R.id.incoming_smslayout).performClick();
        // Reset so the next toast check sees only a toast raised by this broadcast.
        ShadowToast.reset();
        assertEquals(Arrays.asList(TORCH, OFF), torchDuring(receive));
        assertEquals("message received", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Calling onReceive directly with another action must raise no toast.
        new IncommingSMSReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
