/*
 * Settings screen that shows and flips four stored on/off switches (launcher shortcut, incoming
 * call, incoming SMS, full brightness), shows the app version, and links to share, rate and about
 * screens. onCreate runs init, which finds the views and paints each switch from its stored value,
 * and then click, which attaches the listeners that flip those values. The brightness switch saves
 * the current system level under "current_brightness" before forcing 255, and writes that level
 * back when turned off. From Android M on, that needs the user's write-settings grant, which init
 * and the switch request by opening the system screen. About one opening in five also loads an
 * interstitial ad and shows it once it arrives.
 */
package com.calvatia.flashlight.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatia.flashlight.R;
import com.calvatia.flashlight.shortcut.Sc;
import com.calvatia.flashlight.shortcut.ScCreateResultCallback;
import com.calvatia.flashlight.utils.Preference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class Setting_Activity extends AppCompatActivity {

    /**
     * Switch images and their tappable rows are filled in by init; click dereferences them, so
     * init must run first.
     */
    ImageView shortcut_image, incoming_sms, incoming_call, brightness_image;
    RelativeLayout shortcut_layout, incoming_smslayout, incomming_calllayout, brightness_layout;
    TextView txt_share, txt_version, txt_rate, txt_about;
    Toolbar toolbar;
    /**
     * Kept in a field so the ad listener can check isLoaded and show this same ad.
     */
    private InterstitialAd interstitialAds;
    final int BRIGHTNESS_STEP = 10;
    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = Setting_Activity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Must come before click(), which attaches listeners to the toolbar and views that init()
        // looks up.
        init();
        click();
        Random rand = new Random();
        // nextInt(5) returns 0 to 4, so only the value 1 loads an ad: about one opening in five.
        int num = rand.nextInt(5);
        Log.e("newactvitiy", "newactivity" + num);
        if (num == 1) {
            firsttimeloadad();

        }

    }


    public void init() {
        // Colouring the status bar needs Lollipop or later; older versions keep the theme's
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }

        toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so it is
        // not null here.
        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);

        shortcut_image = findViewById(R.id.imageView_shortcut);
        incoming_sms = findViewById(R.id.imageView_sms);
        incoming_call = findViewById(R.id.imageView_call);
        brightness_image = findViewById(R.id.imageView_brightness);

        shortcut_layout = findViewById(R.id.shortcut_layout);
        incoming_smslayout = findViewById(R.id.incoming_smslayout);
        incomming_calllayout = findViewById(R.id.incoming_calllayout);
        brightness_layout = findViewById(R.id.brightness_layout);

        txt_rate = findViewById(R.id.rating);
        txt_share = findViewById(R.id.share);
        txt_version = findViewById(R.id.version_code);
        txt_about = findViewById(R.id.about);

        try {
            // Shows the versionName from the package info; if the lookup throws, the text view
            // keeps whatever the layout gave it.
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_version.setText(v);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        // Each switch image is restored from its stored value: exactly 1 shows it on, any other
        // value shows it off.
        if (Preference.getShortcut(getApplicationContext(), "shortcut") == 1) {
            shortcut_image.setImageResource(R.drawable.switch_on);

        } else {
            shortcut_image.setImageResource(R.drawable.switch_off);

        }

        if (Preference.getIncomming(getApplicationContext(), "incomming_phone") == 1) {
            incoming_call.setImageResource(R.drawable.switch_on);
        } else {
            incoming_call.setImageResource(R.drawable.switch_off);
        }
        if (Preference.getIncomming(getApplicationContext(), "incomming_sms") == 1) {
            incoming_sms.setImageResource(R.drawable.switch_on);
        } else {
            incoming_sms.setImageResource(R.drawable.switch_off);
        }

        // From Android M, writing Settings.System needs a per-app grant, so brightness is only
        // touched once canWrite confirms it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(getApplicationContext())) {


                if (Preference.getCurrentbrightness(getApplicationContext(), "brightness") == 1) {
                    brightness_image.setImageResource(R.drawable.switch_on);
                    // The level to restore was stored when the switch was turned on; the system
                    // setting already holds 255 here.
                    lightUp(Screen.Brightness.HIGH);


                } else {
                    brightness_image.setImageResource(R.drawable.switch_off);
                    // With the switch off, the present system level is saved and applied again, so
                    // the window brightness matches the system: a system value of 128 is stored
                    // and gives a window brightness of 128/255, about 0.50.
                    Log.d(TAG, "init: " + getCurrentBrightness());
                    Preference.saveCurrentbrightness(getApplicationContext(), "current_brightness", getCurrentBrightness());
                    lightUp(Preference.getCurrentbrightness(getApplicationContext(), "current_brightness"));

                }
            } else {

                // Ask the user for permission to change system settings
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .setData(Uri.parse("package:" + getApplicationContext().getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the system page where the user can grant this package write access; the
                // brightness image is not set here, so it keeps its layout default.
                startActivity(intent);

            }
        } else {
            // Below M, only the on state is reapplied; with the switch off, neither the image nor
            // the brightness is changed.
            if (Preference.getCurrentbrightness(getApplicationContext(), "brightness") == 1) {
                brightness_image.setImageResource(R.drawable.switch_on);
                lightUp(Screen.Brightness.HIGH);


            }
        }


    }


    /**
     * Asks the Sc builder for a launcher shortcut to MainActivity with the app icon, with repeats
     * not allowed; both callbacks are empty, so the outcome is not shown to the user.
     */
    public void addShortcut() {

        new Sc.Builder(this, MainActivity.class)
                .setName("Resources to create a shortcut")
                .setAllowRepeat(false)
                .setIcon(R.mipmap.ic_launcher)
                .setCallBack(new ScCreateResultCallback() {
                    @Override
                    public void createSuccessed(String s, Object o) {

                    }

                    @Override
                    public void createError(String s, Object o) {

                    }
                }).build().createSc();
    }


    /**
     * Attaches every listener on the screen; each switch row reads its stored value, flips the
     * image and stores the opposite value.
     */
    public void click() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        txt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                // The store link is built from this app's own package name, so it follows the
                // package the app is installed under.
                shareintent.putExtra(Intent.EXTRA_TEXT, "I Would like to share this with you.Download this Application From PlayStore" + "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(shareintent, "Share with"));
            }
        });

        txt_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayRatingDialogue();

            }
        });

        txt_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Setting_Activity.this, About_us_Activity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
        shortcut_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored 0 means off: this creates the shortcut and stores 1; any other value
                // removes it and stores 0.
                if (Preference.getShortcut(getApplicationContext(), "shortcut") == 0) {
                    shortcut_image.setImageResource(R.drawable.switch_on);
                    addShortcut();
                    Preference.saveShortcut(getApplicationContext(), "shortcut", 1);
                } else {
                    shortcut_image.setImageResource(R.drawable.switch_off);
                    // A bare builder for MainActivity, with no name or icon, is enough to ask Sc
                    // to remove the shortcut.
                    new Sc.Builder(Setting_Activity.this, MainActivity.class)
                            .build().removeSc();
                    Preference.saveShortcut(getApplicationContext(), "shortcut", 0);

                }
            }
        });

        incomming_calllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored flag and the image change here; the value is kept under the key
                // "incomming_phone".
                if (Preference.getIncomming(getApplicationContext(), "incomming_phone") == 0) {
                    incoming_call.setImageResource(R.drawable.switch_on);
                    Preference.saveIncomming(getApplicationContext(), "incomming_phone", 1);
                } else {
                    incoming_call.setImageResource(R.drawable.switch_off);
                    Preference.saveIncomming(getApplicationContext(), "incomming_phone", 0);

                }
            }
        });

        incoming_smslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip as the call switch, kept under the key "incomming_sms".
                if (Preference.getIncomming(getApplicationContext(), "incomming_sms") == 0) {
                    incoming_sms.setImageResource(R.drawable.switch_on);
                    Preference.saveIncomming(getApplicationContext(), "incomming_sms", 1);
                } else {

                    incoming_sms.setImageResource(R.drawable.switch_off);
                    Preference.saveIncomming(getApplicationContext(), "incomming_sms", 0);
                }
            }
        });
        brightness_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write access, asks for it as init does, and the switch stays as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + getApplicationContext().getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                if (Preference.getCurrentbrightness(getApplicationContext(), "brightness") == 0) {
                    // The level is saved before lightUp, so the stored value is the user's own
                    // level, say 80, and not the 255 written next.
                    Preference.saveCurrentbrightness(getApplicationContext(), "current_brightness", getCurrentBrightness());
                    brightness_image.setImageResource(R.drawable.switch_on);
                    lightUp(Screen.Brightness.HIGH);
                    Preference.saveCurrentbrightness(getApplicationContext(), "brightness", 1);
                } else {
                    brightness_image.setImageResource(R.drawable.switch_off);
                    // Writes back the level saved when the switch was turned on, to both the
                    // system setting and this window.
                    lightUp(Preference.getCurrentbrightness(getApplicationContext(), "current_brightness"));
                    Preference.saveCurrentbrightness(getApplicationContext(), "brightness", 0);

                }
            }
        });

    }

    /**
     * Both the on path (255) and the restore path pass through here; the log text is fixed and
     * does not show the value applied.
     */
    private void lightUp(int lightBrightness) {
        setScreenBrightness(getWindow(), lightBrightness);
        Log.d("touch", "volumeUp: 255");

    }

    /**
     * Sets the system setting, which lasts beyond this screen, and this window's brightness as a
     * fraction of 255: 255 gives 1.0, 80 gives about 0.31, 0 gives 0.0.
     */
    void setScreenBrightness(Window window, int brightness) {
        android.provider.Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        layoutpars.screenBrightness = brightness / (float) Screen.Brightness.HIGH;
        window.setAttributes(layoutpars);

    }

    /**
     * Reads SCREEN_BRIGHTNESS, falling back to LOW (0) when the setting has no value; it is read
     * once for the log and again for the result.
     */
    public int getCurrentBrightness() {

        Log.d("getCurrentBrightness: ", String.valueOf(android.provider.Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Screen.Brightness.LOW)));
        return android.provider.Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Screen.Brightness.LOW);
    }

    /**
     * Bounds of the system brightness range; HIGH is also the divisor that turns a level into a
     * window fraction.
     */
    private static class Screen {
        static class Brightness {
            static final int HIGH = 255;
            static final int LOW = 0;
        }
    }

    /**
     * Builds the rating dialog from a custom layout whose title names the app; "Rate 5 star" opens
     * the app's store page, and both buttons close the dialog.
     */
    public void displayRatingDialogue() {

        final LayoutInflater li = LayoutInflater.from(this);

        // No parent is given, because the dialog's own view hierarchy takes this view through
        // setView.
        final View promptsView = li.inflate(R.layout.lout_rate, null);

        // set this dialog to alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.Alert_Dialog);
        alertDialogBuilder.setView(promptsView);
        TextView title = promptsView.findViewById(R.id.title1);
        title.setText("Love " + getResources().getString(R.string.app_name) + "?");
        // set dialog message
        alertDialogBuilder.setPositiveButton("Rate 5 star", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                final String appName = getPackageName();
                final String url = "https://play.google.com/store/apps/details?id=" + appName;
                final Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse(url));

                startActivity(rate);
                dialog.cancel();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        // The buttons exist only once the dialog has been shown, so they are recoloured after
        // show().
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray));
        Button rateButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        rateButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dark_gray));

    }

    /**
     * Adds a fade to the normal back behaviour; the toolbar's up arrow also ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));

        // The request is marked for child-directed treatment before it loads.
        interstitialAds.loadAd(new AdRequest.Builder()
                .tagForChildDirectedTreatment(true).
                build());
        // The ad is shown as soon as it finishes loading, on top of this screen; on failure
        // nothing else happens here.
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

}
