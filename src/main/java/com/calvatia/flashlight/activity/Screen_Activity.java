/*
 * Uses the screen itself as a light: each tap on the touch button switches a full-screen surface
 * view's background between white and black, and the button image follows. The isDark field is the
 * only state; it starts true, so the first tap turns the surface white. onCreate runs init to find
 * the views and set up the toolbar before click wires the listeners, and it may show an
 * interstitial ad.
 */
package com.calvatia.flashlight.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvatia.flashlight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class Screen_Activity extends AppCompatActivity {

    ImageView screen_button;

    SurfaceView surfaceView;
    private Toolbar toolbar;
    /**
     * True while the surface is black; it flips on every tap.
     */
    boolean isDark = true;
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_layout);
        // FLAG_FULLSCREEN hides the status bar, so more of the screen shows the surface.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
        // click relies on the views that init found, so this order matters.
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
        // super.onBackPressed finishes the activity, and the fade pair replaces its default exit
        // animation.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        this.finish();
    }

    public void init() {

        // Status bar colouring is applied only on Lollipop (API 21) and later, where
        // setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.screen_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back);
        // The surface view serves only as a coloured area; nothing is drawn on it here.
        surfaceView = findViewById(R.id.screen_webview);
        screen_button = findViewById(R.id.touch);

    }

    public void click() {

        // The navigation icon reuses the back handling, fade included.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        screen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dark to lit sets a white background and the screen_on image; lit to dark sets a
                // black background and the power_off image.
                if (isDark) {
                    screen_button.setImageResource(R.drawable.screen_on);
                    surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                    isDark = false;
                } else {
                    screen_button.setImageResource(R.drawable.power_off);
                    surfaceView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                    isDark = true;
                }
            }
        });
    }

    /**
     * Builds a new interstitial on each call and shows it from onAdLoaded as soon as it is ready;
     * a failed load only reaches the superclass handler.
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
