/*
 * Turns the screen into a police light: an image view alternates between red and blue on a
 * self-rescheduling runnable, and touch drags tune it while it runs. On the first visit an intro
 * overlay is shown, and flashing starts only when a touch hides it; on later visits flashing
 * starts at once. Vertical drags step the system and window brightness through
 * getCurrentBrightness and setScreenBrightness. Horizontal drags change frequency, which the
 * runnable reads on each tick to set its next delay. onCreate must run init before click, and it
 * may load an interstitial ad.
 */
package com.calvatia.flashlight.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvatia.flashlight.R;
import com.calvatia.flashlight.utils.Preference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class PoliceLightActivity extends AppCompatActivity {

    /**
     * Full-screen image whose resource is swapped between the red and blue colours on every tick.
     */
    ImageView light_view;
    private Toolbar toolbar;
    /**
     * Half the delay in milliseconds between colour changes, since each tick posts the next one
     * after frequency * 2. It starts at 0 as a field default and is raised in init and by the
     * runnable.
     */
    private long frequency;
    /**
     * Where the current gesture began, stored on ACTION_DOWN.
     */
    private int startX;
    private int startY;
    private InterstitialAd interstitialAds;
    /**
     * Minimum movement in pixels for a move to count on an axis. It is never assigned, so it stays
     * 0.
     */
    private int threshold;
    /**
     * Position of the last handled move event. Deltas are measured from here, so each step acts
     * only on the movement since then.
     */
    private float mLastMotionX;
    private float mLastMotionY;

    ImageView intro;
    float width, height;

    final int maxSeekFreq = 300;

    final int BRIGHTNESS_STEP = 10;          // pas d'ajustement de la luminosité de l'écran

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.police_layout);
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // init must run first, because click attaches a listener to the toolbar that init looks
        // up, and that toolbar would still be null otherwise.
        init();
        click();
        Random random = new Random();
        int x = random.nextInt(5);// shows an ad in roughly one of five openings
        Log.e("newactvitiy", "newactivity" + x);
        if (x == 1) {
            firsttimeloadad();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair replaces the default exit animation of the closing activity.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        finish();
    }

    public void init() {

        // Colouring the status bar needs Lollipop (API 21) or later, where setStatusBarColor
        // exists and the window must draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.police_toolbar);
        // The toolbar becomes the action bar so that the home-as-up button shows; its click is
        // wired in click().
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        light_view = findViewById(R.id.police_surface_red);
        intro = findViewById(R.id.police_intro);

        // Raises the default 0 to 25, so the first tick fires after 50 ms. The runnable then lifts
        // frequency to 50, so later ticks are 100 ms apart.
        if (frequency < 25) {
            frequency = 25;
        }
        // The stored intro value for "police" is 0 only before the intro has been shown. Saving 1
        // skips the intro on later launches, and on this launch flashing waits for the touch that
        // hides it.
        if (Preference.getIntro(getApplicationContext(), "police") == 0) {
            intro.setVisibility(View.VISIBLE);
            Preference.saveIntro(getApplicationContext(), "police", 1);

        } else {
            intro.setVisibility(View.GONE);
            // Self-rescheduling loop: each run shows red when the counter is even and blue when it
            // is odd, then posts itself again on the same view.
            light_view.postDelayed(new Runnable() {
                int i = 0;

                public void run() {
                    light_view.setImageResource((i++ % 2 == 0) ?
                            R.color.red : R.color.blue);
                    // The clamp keeps the delay at 100 ms (50 * 2) or more, even after
                    // frequencyDown has lowered frequency toward 0.
                    if (frequency < 50) {
                        frequency = 50;
                    }
                    Log.d("TAG", "run: " + frequency * 2);
                    light_view.postDelayed(this, frequency * 2);
                }
            }, frequency * 2);
        }
    }

    public void click() {

        // The navigation icon acts like the back key, running the same fade and finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false unless a move falls into the no-change branch below.
        boolean res = false;
        // The first touch while the intro is showing only hides it and starts the same colour loop
        // that init starts on later launches; that touch is not handled as a gesture.
        if (intro.getVisibility() == View.VISIBLE) {
            intro.setVisibility(View.GONE);
            light_view.postDelayed(new Runnable() {
                int i = 0;

                public void run() {
                    light_view.setImageResource((i++ % 2 == 0) ?
                            R.color.red : R.color.blue);
                    if (frequency < 50) {
                        frequency = 50;
                    }
                    Log.d("TAG", "run: " + frequency * 2);
                    light_view.postDelayed(this, frequency * 2);
                }
            }, frequency * 2);
        } else {
            float curX = event.getX();
            float curY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The last-move point and the gesture start both begin at the touch-down
                    // point.
                    mLastMotionX = curX;
                    mLastMotionY = curY;
                    startX = (int) curX;
                    startY = (int) curY;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (!(Math.abs(curX - startX) > threshold)
                            && Math.abs(curY - startY) > threshold) {
                    }
                    // Clearing the last position means the next gesture starts fresh from its own
                    // ACTION_DOWN.
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    startX = 0;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Deltas are taken from the previous handled move, not from the touch-down
                    // point.
                    float deltaX = curX - mLastMotionX;
                    float deltaY = curY - mLastMotionY;

                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    boolean isVertical=false;
                    // Choosing the axis: when both axes pass threshold, the larger one wins and a
                    // tie counts as horizontal; otherwise the single axis that passes wins.
                    if (absDeltaX > threshold && absDeltaY > threshold) {
                        if (absDeltaX < absDeltaY) {
                            isVertical=true;
                        } else {
                            isVertical=false;
                        }
                    } else if (absDeltaX < threshold && absDeltaY > threshold) {
                        isVertical=true;
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {
                        isVertical=false;
                    }else{
                        res = true;
                        break;
                    }

                    // Screen y grows downward, so a downward drag (deltaY > 0) dims and an upward
                    // drag brightens. Both halves of the screen behave the same.
                    if (isVertical) {
                        if (curX < width / 2) {
                            if (deltaY > 0) {
                                lightDown(absDeltaY);
                            } else if (deltaY < 0) {
                                lightUp(absDeltaY);
                            }
                        } else {
                            if (deltaY > 0) {
                                lightDown(absDeltaY);
                            } else if (deltaY < 0) {
                                lightUp(absDeltaY);
                            }
                        }
                    } else {
                        // A right drag lengthens the interval between colours, and a left drag
                        // shortens it.
                        if (deltaX > 0) {
                            frequencyUp();
                        } else if (deltaX < 0) {
                            frequencyDown();
                        }
                    }
                    mLastMotionX = curX;
                    mLastMotionY = curY;
                    break;
                }
            }
        }
        return res;
    }

    //lengthen the interval between two flashes
    public void frequencyUp() {
        // Each call adds 5, so the delay between colours grows by 10 ms: from 50, four calls give
        // 70 and a 140 ms delay.
        if (frequency <= 5 && frequency >= maxSeekFreq) {
            frequency = 0;
        } else {
            frequency += 5;
        }
    }

    //diminuer la durée entre deux flash de lumière
    public void frequencyDown() {
        // At 5 or below, frequency drops to 0 instead of going negative. The runnable lifts any
        // value under 50 back to 50 on its next tick, so lowering it below 50 shows no change.
        if (frequency <= 5) {
            frequency = 0;
        } else {
            frequency -= 5;
        }
    }

    //sets the system and window brightness to 'brightness' units
    void setScreenBrightness(Window win, int brightness) {
        // Writing the system setting needs the write-settings permission, which on Android 6.0 and
        // later the user must grant separately. Without it, putInt throws SecurityException, and
        // only this window's brightness changes.
        try {
            Settings.System.putInt(this.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    brightness);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // screenBrightness takes a fraction from 0 to 1, so a level of 128 becomes 128 / 255,
        // about 0.5. This is applied even when the system write above failed.
        WindowManager.LayoutParams layoutpars = win.getAttributes();
        layoutpars.screenBrightness = brightness / (float) Screen.Brightness.HIGH;
        win.setAttributes(layoutpars);
    }

    //retourner la luminosité actuelle de l'écran
    public int getCurrentBrightness() {
        Log.d("getCurrentBrightness: ", String.valueOf(Settings.System.getInt(
                this.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Screen.Brightness.LOW)));
        // Reads the system setting, not the window value, and falls back to LOW (0) when the
        // setting is absent. If the write in setScreenBrightness was refused, every step starts
        // again from the unchanged system value.
        return Settings.System.getInt(this.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, Screen.Brightness.LOW);
    }

    //reduce the brightness of the screen by one step
    private void lightDown(float deltaY) {
        int bright = getCurrentBrightness();
        // Steps down only while the result stays above LOW: 15 goes to 5, but 10 stays at 10, so
        // brightness never reaches 0 here.
        if ((bright - BRIGHTNESS_STEP) > Screen.Brightness.LOW) {
            bright -= BRIGHTNESS_STEP;
            setScreenBrightness(getWindow(), bright);
            Log.d("touch", "volumeDown: " + bright);
        }
    }

    //raise the brightness of the screen by one step
    private void lightUp(float deltaY) {
        int bright = getCurrentBrightness();
        // Steps up only if the result stays within HIGH: 245 goes to 255, while 250 stays at 250.
        if ((bright + BRIGHTNESS_STEP) <= Screen.Brightness.HIGH) {
            bright += BRIGHTNESS_STEP;
            Log.e("activityheight1234", String.valueOf(bright));
            setScreenBrightness(getWindow(), bright);
            Log.d("touch", "volumeUp: " + bright);
        }
    }

    /**
     * Holds the bounds of the system brightness setting, 0 to 255, used for the step limits and
     * for the window fraction.
     */
    private static class Screen {
        //constant values of the brightness levels
        static class Brightness {
            static final int LOW = 0, HIGH = 255;
        }
    }

    //charge et affiche une publicité interstitielle
    public void firsttimeloadad() {

        // A new interstitial is built on each call from the application context and the ad unit id
        // in the string resources.
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        // The request is tagged for child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAds.loadAd(adRequest);
        // The listener shows the ad as soon as loading finishes, so it appears over this screen
        // without any user action; a failed load only reaches the superclass handler.
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });
    }

}
