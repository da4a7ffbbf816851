/*
 * Shows a full-screen signal light whose background cycles red, yellow and green on a timer, and
 * lets the user tune it by dragging. On the first visit, init shows the intro image over a red
 * screen and stores a flag; on later visits it starts the cycle at once, and the first touch after
 * the intro hides it and starts the cycle. setSurfacecolor drives the cycle by posting a runnable
 * on the activity's handler that paints the next colour and posts itself again after frequency
 * milliseconds. onTouchEvent sends horizontal drags to frequencyUp and frequencyDown, and vertical
 * drags to lightUp and lightDown. Closing the screen clears the handler, which stops the cycle.
 */
package com.calvatia.flashlight.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvatia.flashlight.R;
import com.calvatia.flashlight.utils.Constant;
import com.calvatia.flashlight.utils.Preference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class SignalLightActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Handler handler = new Handler();
    /**
     * Static, so the colour runnable paints whichever view the latest init stored here.
     */
    public static SurfaceView surfaceView;
    /**
     * Static colour step, kept across instances of this screen; each tick adds one before picking
     * the colour, so from 0 the first tick shows yellow (1 % 3 is 1).
     */
    public static int counter = 0;
    float width;
    float height;
    private int startX;
    private int startY;
    private float mLastMotionX;
    private float mLastMotionY;
    ImageView intro;
    private Thread thread;
    /**
     * frequencyUp only adds 15 while frequency is at most 1090. Counting up from 50, the last step
     * goes 1085 to 1100, so 1100 ms is the longest interval.
     */
    private final int maxSeekFreq = 1090;
    /**
     * Blink interval in milliseconds, read again on every tick; it starts at 0 and is raised to at
     * least 50 before it is used as a delay.
     */
    private long frequency;
    /**
     * Minimum movement in pixels for an axis to count; at 0, a move event whose X or Y delta is
     * exactly zero reaches the last branch and returns true with nothing changed.
     */
    private int threshold = 0;

    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signal_layout);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        init();
        click();

        Random randomGenerator = new Random();
        // nextInt(5) returns 0 to 4, so the interstitial is requested on about one visit in five.
        int i = randomGenerator.nextInt(5);
        Log.e("newactvitiy", "newactivity" + i);
        if (i == 1) {
            firsttimeloadad();
        }

    }

    /**
     * Sets up the toolbar and views and chooses between the intro and the colour cycle; it must
     * run before click, which uses toolbar.
     */
    public void init() {
        // Status bar colouring needs Lollipop; older versions keep the default colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.signal_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);


        intro = findViewById(R.id.signal_intro);
        surfaceView = findViewById(R.id.signal_webview);

        // A stored 0 means the intro has not been shown; the flag is set to 1 at once, so the
        // intro appears only on the first visit.
        if (Preference.getIntro(getApplicationContext(), Constant.SIGNAL) == 0) {
            intro.setVisibility(View.VISIBLE);
            surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            Preference.saveIntro(getApplicationContext(), Constant.SIGNAL, 1);
        } else {
            intro.setVisibility(View.GONE);
            // setSurfacecolor raises frequency to 50 itself, so the cycle starts with a 50 ms
            // delay even though the check below comes later.
            setSurfacecolor();
        }

        if (frequency < 50l) {
            frequency = 50l;
        }


    }

    public void click() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing all callbacks drops the pending colour runnable, which would otherwise keep
        // reposting itself after the screen closes.
        handler.removeCallbacksAndMessages(null);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by any other way than back, or a rotation, must end this screen's chain too.
        handler.removeCallbacksAndMessages(null);
    }

    // Vertical swipes change the screen brightness, horizontal swipes change the blink interval.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // While the intro shows, any touch event, down or move, only dismisses it and starts the
        // cycle.
        if (intro.getVisibility() == View.VISIBLE) {
            intro.setVisibility(View.GONE);
            setSurfacecolor();
        } else {
            float x = event.getX();
            float y = event.getY();
            float deltaX;
            float deltaY;
            float absDeltaX;
            float absDeltaY;
            boolean isVertical = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press point is stored so that the first move is measured from it.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    startX = (int) x;
                    startY = (int) y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = x - mLastMotionX;
                    deltaY = y - mLastMotionY;
                    absDeltaX = Math.abs(deltaX);
                    absDeltaY = Math.abs(deltaY);


                    // When both axes moved, the larger movement wins; the gesture counts as
                    // vertical only if Y moved strictly more than X, so equal moves count as
                    // horizontal.
                    if (absDeltaX > threshold && absDeltaY > threshold) {
                        if (absDeltaX < absDeltaY) {
                            isVertical = true;
                        } else {
                            isVertical = false;
                        }
                    } else if (absDeltaX < threshold && absDeltaY > threshold) {
                        isVertical = true;
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {
                        isVertical = false;
                    } else {
                        handled = true;
                        break;
                    }

                    if (isVertical) {
                        // Both halves of the screen act the same way: dragging down dims the
                        // screen and dragging up brightens it.
                        if (x < width / 2) {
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

                        // Dragging right lengthens the interval and dragging left shortens it;
                        // each move event is one 15 ms step, whatever its length.
                        if (deltaX > 0) {

                            frequencyUp();
                        } else if (deltaX < 0) {

                            frequencyDown();
                        }
                    }
                    // Deltas are per event, measured from the previous move and not from the press
                    // point.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    startX = 0;
                    break;
            }
        }

        return handled;
    }

    public void frequencyUp() {
        // A value below 50 is first raised to 50 without adding a step.
        if (frequency < 50l) {
            frequency = 50l;
        } else if (frequency <= maxSeekFreq) {
            frequency += 15l;
        }
    }

    /**
     * Subtracts 15 from any value of 50 or more, so 50 drops to 35; 35 is never used as a delay,
     * because setSurfacecolor raises it to 50 before posting.
     */
    public void frequencyDown() {
        if (frequency < 50) {
            frequency = 50l;
        } else {
            frequency -= 15l;
        }
    }

    public void setSurfacecolor() {

        // Clearing the handler first keeps a single chain running, so a repeated call restarts the
        // timer instead of adding a second chain.
        handler.removeCallbacksAndMessages(null);
        if (frequency < 50) {
            frequency = 50;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                counter++;
                // counter % 3 picks the colour: 0 is red, 1 is yellow and 2 is green.
                switch (counter%3){

                    case  0:
                        surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.red));
                        break;
                    case  1:
                        surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.yellow));
                        break;
                    case 2:
                        surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.green));
                        break;
                }
                // Reposting from inside run picks up the current frequency, so a swipe takes
                // effect from the next tick.
                setSurfacecolor();
            }
        }, frequency);
    }


    /**
     * Writes the system-wide setting and the window attribute. Writing Settings.System needs the
     * WRITE_SETTINGS permission; without it, only the window changes. For example, 128 / 255
     * gives about 0.502 for the window.
     */
    void setScreenBrightness(Window window, int brightness) {
        // Set the system brightness using the brightness variable value
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS ,
                    brightness);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Get the current window attributes
        WindowManager.LayoutParams layoutpars = window.getAttributes();
        // Set the brightness of this window
        layoutpars.screenBrightness = brightness / (float) Screen.Brightness.HIGH;
        // Apply attribute changes to this window
        window.setAttributes(layoutpars);
    }
    /**
     * Reads the system-wide setting, not the window value, and returns 0 when the setting is
     * missing; both brightness steps start from it.
     */
    public int getCurrentBrightness(){
        Log.d("getCurrentBrightness: ", String.valueOf(Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,Screen.Brightness.LOW)));
        return Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,Screen.Brightness.LOW);
    }

    /**
     * Bounds of the system brightness setting; HIGH is also the divisor that turns it into the
     * window's 0 to 1 scale.
     */
    private static class Screen {
        static class Brightness {
            static final int LOW = 0;
            static final int HIGH = 255;
        }
    }

    /**
     * Brightness change per move event, on the 0 to 255 scale.
     */
    final int BRIGHTNESS_STEP = 10;
    /**
     * Dims by one step only while the result stays above 0, so it stops between 1 and 10: from 15
     * it goes to 5, then stays at 5.
     */
    private void lightDown(float deltaY) {
        int brightness = getCurrentBrightness();
        if(brightness - BRIGHTNESS_STEP > Screen.Brightness.LOW){
            brightness -= BRIGHTNESS_STEP;
            setScreenBrightness(getWindow(),brightness);
            Log.d("touch", "volumeDown: " + brightness);
        }
    }
    /**
     * Brightens by one step only while the result stays at most 255: 245 goes to 255, but 250
     * stays at 250.
     */
    private void lightUp(float deltaY) {

        int brightness = getCurrentBrightness();
        if(brightness + BRIGHTNESS_STEP <= Screen.Brightness.HIGH){
            brightness += BRIGHTNESS_STEP;
            Log.e("activityheight1234",String.valueOf(brightness));
            setScreenBrightness(getWindow(),brightness);
            Log.d("touch", "volumeUp: " + brightness);
        }
    }

    /**
     * Builds a request tagged for child-directed treatment and shows the interstitial once it
     * reports loaded; a failed load only calls the empty base handler, so nothing is shown.
     */
    public void firsttimeloadad(){
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();

        interstitialAds.loadAd(adRequest);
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
