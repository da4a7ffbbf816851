/*
 * Exercises the settings screen: the call, SMS, brightness and shortcut switches, the share and
 * rate actions, the version text, and the shortcut builder Sc. Each switch test clicks a row and
 * checks two things: the stored value, through Preference or the system settings, and the drawable
 * the switch image was created from. Several tests reopen settings from the main activity, so each
 * switch's initial look is read back from storage. The shortcut test follows a pinned shortcut
 * through the main activity into the torch screen and through a background round trip, checking
 * the shared camera's flash mode at each step.
 */
package com.calvatia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatia.flashlight.activity.MainActivity;
import com.calvatia.flashlight.shortcut.Sc;
import com.calvatia.flashlight.shortcut.ScCreateResultCallback;
import com.calvatia.flashlight.utils.Constant;
import com.calvatia.flashlight.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int switchImage(Activity settings, int imageId) {
        // getCreatedFromResId gives the resource the ImageView's drawable came from, so switch_on
        // and switch_off can be told apart without comparing pixels.
        return shadowOf(((ImageView) settings.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private int brightness() {
        // The default of -1 tells a missing system value apart from any stored level.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void callAndSmsSwitchesStoreTheirFlagAndShowItWhenReopened() throws Exception {
        Activity main = Phone.start().get();
        Activity settings = Phone.open(main, R.id.main_settings);
        // One click on each row turns that switch on, which is stored as 1.
        settings.findViewById(R.id.incoming_calllayout).performClick();
        settings.findViewById(R.id.incoming_smslayout).performClick();
        assertEquals(1, Preference.getIncomming(app, Constant.INCOMMING_PHONE));
        assertEquals(1, Preference.getIncomming(app, Constant.INCOMMING_SMS));

        // A fresh settings screen must read the flags back and show both switches on.
        Activity again = Phone.open(main, R.id.main_settings);
        assertEquals(R.drawable.switch_on, switchImage(again, R.id.imageView_call));
        assertEquals(R.drawable.switch_on, switchImage(again, R.id.imageView_sms));
        // A second click on the call row turns it off, stores 0 and swaps the image.
        again.findViewById(R.id.incoming_calllayout).performClick();
        assertEquals(0, Preference.getIncomming(app, Constant.INCOMMING_PHONE));
        assertEquals(R.drawable.switch_off, switchImage(again, R.id.imageView_call));
    }

    @Test
    public void brightnessSwitchRaisesToFullAndRestoresTheSavedLevel() throws Exception {
        // Seeds 100 as the level that the switch must restore later.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Activity main = Phone.start().get();
        Activity settings = Phone.open(main, R.id.main_settings);
        settings.findViewById(R.id.brightness_layout).performClick();
        // 255 is full system brightness, and 1f is full on the window's 0 to 1 scale.
        assertEquals(255, brightness());
        assertEquals(1f, settings.getWindow().getAttributes().screenBrightness, 0.001f);

        Activity again = Phone.open(main, R.id.main_settings);
        assertEquals(R.drawable.switch_on, switchImage(again, R.id.imageView_brightness));
        again.findViewById(R.id.brightness_layout).performClick();
        // Turning the switch off writes the seeded 100 back.
        assertEquals(100, brightness());
        assertEquals(R.drawable.switch_off, switchImage(again, R.id.imageView_brightness));
    }

    @Test
    @Config(shadows = Phone.PhoneSettings.class)
    public void withoutWriteAccessSettingsAsksForIt() throws Exception {
        Phone.refuseWriteSettings();
        // With write access refused, opening settings must start the system screen for granting
        // it, addressed by a package URI for this app.
        Activity settings = Phone.open(Phone.start().get(), R.id.main_settings);
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // The brightness switch asks again rather than writing, and stays off.
        settings.findViewById(R.id.brightness_layout).performClick();
        // The second request must target the same package as the first.
        assertEquals(asked.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
        // A stored brightness of 0 shows that the refused click saved nothing.
        assertEquals(0, Preference.getCurrentbrightness(app, Constant.BRIGHTNESS));
    }

    @Test
    public void shareAndRateCarryTheStoreLink() throws Exception {
        Activity settings = Phone.open(Phone.start().get(), R.id.main_settings);
        settings.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The link is kept without a scheme so it can match both the share text and the https URI
        // below.
        String link = "play.google.com/store/apps/details?id=" + app.getPackageName();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        settings.findViewById(R.id.rating).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Love Flashlight?", ((TextView) rate.findViewById(R.id.title1)).getText().toString());
        // The positive button opens the store page; idling the main looper lets queued work finish
        // before the dialog and intent checks.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://" + link, store.getDataString());
        assertFalse(rate.isShowing());

        settings.findViewById(R.id.rating).performClick();
        // The negative button must close the dialog without starting any activity.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        ((AlertDialog) cancelled).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void versionRowAndAboutShowTheVersionName() throws Exception {
        Activity settings = Phone.open(Phone.start().get(), R.id.main_settings);
        // The version row shows the version name, here 1.0.
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_code)).getText().toString());
        Activity about = Phone.open(settings, R.id.about);
        assertEquals("Flashlight (V 1.0)", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        // Going back through each toolbar must finish both screens.
        LightScreensTest.clickBack(about, R.id.about_toolbar);
        LightScreensTest.clickBack(settings, R.id.setting_toolbar);
        assertTrue(about.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shortcutSwitchPinsAShortcutToTheTorchScreenAndDisablesIt() throws Exception {
        Activity settings = Phone.open(Phone.start().get(), R.id.main_settings);
        // One click must pin exactly one shortcut and turn the switch image on.
        settings.findViewById(R.id.shortcut_layout).performClick();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(R.drawable.switch_on, switchImage(settings, R.id.imageView_shortcut));

        // The shortcut's intent opens the main activity, whose next started intent is then
        // launched as the torch screen. The torch is on at once.
        Activity main = Phone.start(shortcuts.getPinnedShortcuts().get(0).getIntent()).get();
        ActivityController<? extends Activity> torch = Phone.start(shadowOf(main).getNextStartedActivity());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, MainActivity.camera.getParameters().getFlashMode());
        // The button toggles the shared camera's torch off.
        torch.get().findViewById(R.id.shortcut_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, MainActivity.camera.getParameters().getFlashMode());
        // Back from the background, the new surface keeps the torch as the button left it.
        torch.pause().stop().restart().resume();
        // The resumed window's surfaces are created before the flash mode is checked again.
        Phone.createSurfaces(torch.get().getWindow().getDecorView());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, MainActivity.camera.getParameters().getFlashMode());
        torch.get().findViewById(R.id.shortcut_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, MainActivity.camera.getParameters().getFlashMode());
        // Destroying the torch screen must store "0" under FLASHLIGHT and release the camera.
        torch.pause().stop().destroy();
        assertEquals("0", app.getSharedPreferences(Constant.SHARED_PREFS, 0).getString(Constant.FLASHLIGHT, null));
        assertTrue(shadowOf(MainActivity.camera).isReleased());

        // A second click disables the pinned shortcut, keyed by MainActivity's class name, and
        // turns the switch off.
        settings.findViewById(R.id.shortcut_layout).performClick();
        // Robolectric keeps a disabled pinned shortcut apart, without flagging the ShortcutInfo.
        Map<String, ShortcutInfo> disabled =
                ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        assertTrue(disabled.containsKey(MainActivity.class.getName()));
        assertEquals(R.drawable.switch_off, switchImage(settings, R.id.imageView_shortcut));
    }

    @Test
    public void scReportsAnErrorWhereItCannotPin() {
        // Records callback outcomes in call order so the sequence can be compared.
        final List<String> results = new ArrayList<>();
        ScCreateResultCallback callback = new ScCreateResultCallback() {
            @Override
            public void createSuccessed(String mess, Object constant) {
                results.add("success");
            }

            @Override
            public void createError(String mess, Object constant) {
                results.add("error");
            }
        };
        Sc sc = new Sc.Builder(app, MainActivity.class).setName("Torch").setAllowRepeat(false)
                .setIcon(R.mipmap.ic_launcher).setCallBack(callback).build();
        // The first call pins; the second is refused because setAllowRepeat(false) rejects a
        // repeat.
        sc.createSc();
        sc.createSc();
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        // With pin requests reported unsupported, the third call must also report an error.
        sc.createSc();
        assertEquals(Arrays.asList("success", "error", "error"), results);
    }
}
