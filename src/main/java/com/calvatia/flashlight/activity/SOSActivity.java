/*
 * Flashes SOS in Morse code with the camera torch, repeating until the user switches it off or
 * leaves. A button click opens the shared camera held in MainActivity.camera and prepares two
 * parameter sets that differ only in flash mode. It then starts an AsyncTask that plays one SOS
 * pass on a background thread by swapping those sets and sleeping between them. When a pass ends,
 * onPostExecute starts a fresh task for as long as issos is true, so the flag and the sosWriting
 * field together drive the loop. Stopping cancels the task, which interrupts its sleep, and then
 * releases the camera.
 */
package com.calvatia.flashlight.activity;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.calvatia.flashlight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class SOSActivity extends AppCompatActivity {

    /**
     * True while the signal should keep repeating. onPostExecute reads it on the main thread after
     * each pass.
     */
    public boolean issos= false;
    private Toolbar toolbar;
    ImageButton imageButton;
    /**
     * Starts as an unexecuted task, so cancel works even before the button is first pressed. A new
     * instance is made for every pass, because an AsyncTask can execute only once.
     */
    SOSWriting sosWriting = new SOSWriting();
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos_layot);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
         // init must run first, because click attaches listeners to the toolbar and button that
         // init looks up.
         click();
        Random random = new Random();
        int x = random.nextInt(5);// shows an ad in roughly one of five openings
        Log.e("newactvitiy", "newactivity" + x);
        if (x == 1) {
            firsttimeloadad();
        }
    }

    /**
     * Timing in ms: a dot and the gaps inside a letter last 250. A dash and the gap between
     * letters last 750, which is three dot units as Morse requires. The gap between words, after
     * each pass, lasts 1750, seven dot units.
     */
    private static final int STANDARD_DELAY = 250;
    private static final int POINT_DELAY = 250;
    private static final int LINE_DELAY = POINT_DELAY * 3; //3 points long
    private static final int BETWEEN_LETTERS_DELAY = POINT_DELAY * 3; //3 points long
    private static final int BETWEEN_WORDS_DELAY = POINT_DELAY * 7; //7 points long

    /**
     * Both are read from the same open camera and are set to different flash modes.
     * sosLightWriting switches the torch by applying one or the other.
     */
    private Camera.Parameters cameraON;
    private Camera.Parameters cameraOFF;

    private void cameraSetup() {
        // Same status bar colouring as in init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        // An existing shared camera is released and opened again with Camera.open(), which opens
        // the first back-facing camera. The parameter sets below then come from the instance this
        // activity drives.
        if(MainActivity.camera != null) {
            MainActivity.camera.release();
            MainActivity.camera = Camera.open();
            MainActivity.camera.startPreview();
            cameraON = MainActivity.camera.getParameters();
            cameraON.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraOFF = MainActivity.camera.getParameters();
            cameraOFF.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }else{
            MainActivity.camera= Camera.open();
            MainActivity.camera.startPreview();
            cameraON = MainActivity.camera.getParameters();
            cameraON.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cameraOFF = MainActivity.camera.getParameters();
            cameraOFF.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }
    /**
     * Each task plays one SOS pass, and onPostExecute chains the next one.
     */
    private class SOSWriting extends AsyncTask<Void, String, Void> {

        protected void onPreExecute() {
        }

        /**
         * Runs on a background thread, so the sleeps in the pass never block the UI thread.
         */
        protected Void doInBackground(Void... params) {

            try {
                if (!isCancelled()) {
                    sosLightWriting();
                } else {
                    // Thread.interrupted clears the interrupt status when the task was cancelled
                    // before its pass began.
                    Thread.interrupted();
                }

            }catch (InterruptedException e) {
                // cancel(true) interrupts the sleeping thread, so the pass ends early at whichever
                // sleep it was in.
                e.printStackTrace();
            }catch (Exception e) {
                // Other failures, such as a camera call after release, are printed and end the
                // pass the same way.
                e.printStackTrace();
            }

            return null;
        }

        protected void onProgressUpdate(String... a) {

        }

        /**
         * A cancelled AsyncTask calls onCancelled instead of this method, so cancelling also ends
         * the chain, even before issos is cleared.
         */
        protected void onPostExecute(Void result) {

            // repeat the signal while SOS is on, keeping the running task cancellable
            if (issos) {
                sosWriting = new SOSWriting();
                sosWriting.execute();
            }

        }

        // flashes one S-O-S sequence in Morse code
        private void sosLightWriting() throws InterruptedException,Exception {
            // One pass lasts 8500 ms. The first S takes 2000 (three 250 flashes, two 250 gaps,
            // then a 750 letter gap), O takes 3500 and the last S takes 1250. The pass ends dark
            // with the 1750 gap between words, so that it does not run into the next one.
            MainActivity.camera.setParameters(cameraON);
            // S: the torch stays on for one dot unit and off for one dot unit between flashes.
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(BETWEEN_LETTERS_DELAY);
            // O: three dashes of LINE_DELAY each, with one dot unit between them.
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(LINE_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(POINT_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(LINE_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(POINT_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(LINE_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(BETWEEN_LETTERS_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraON);
            Thread.sleep(STANDARD_DELAY);
            MainActivity.camera.setParameters(cameraOFF);
            Thread.sleep(BETWEEN_WORDS_DELAY);
        }

    }

    public void init()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.sos_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        imageButton = findViewById(R.id.sos_btn);

    }
    public void click(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Off: the task is stopped before the camera is released, so the running pass is
                // interrupted instead of going on calling the camera.
                if (issos) {
                    sosWriting.cancel(true);
                    MainActivity.camera.release();
                    issos = false;
                    imageButton.setBackgroundResource(R.drawable.power_off);
                } else {
                    // On: the camera must be set up before the task starts, because the pass
                    // applies cameraON and cameraOFF at once. issos is set after execute, yet
                    // onPostExecute still sees true, because it runs on this main thread after the
                    // click handler returns.
                    imageButton.setBackgroundResource(R.drawable.power_on);
                    cameraSetup();
                    sosWriting = new SOSWriting();
                    sosWriting.execute();
                    issos = true;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception is swallowed, for example when onBackPressed has already set sosWriting to
        // null, so destruction goes on regardless.
        try {
            sosWriting.cancel(true);
            MainActivity.camera.release();
            issos = false;
            sosWriting = null;
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            this.finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the task before releasing the camera, in the same order as the button. The camera
        // is null where it could not be opened.
        sosWriting.cancel(true);
        if (MainActivity.camera != null) {
            MainActivity.camera.release();
        }
        issos = false;
        sosWriting = null;
        // finish comes before super.onBackPressed, and the fade pair replaces the default exit
        // animation.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        this.finish();
        super.onBackPressed();
    }
    /**
     * Same interstitial loading as the other light screens: built on each call, tagged
     * child-directed and shown from onAdLoaded once it is loaded.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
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
