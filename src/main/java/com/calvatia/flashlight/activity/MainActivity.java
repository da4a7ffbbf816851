package com.calvatia.flashlight.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvatia.flashlight.R;
import com.calvatia.flashlight.utils.Constant;

/**
 * The launcher screen: a power button for the torch and the way to every other screen. It holds
 * the camera that every light shares.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static Camera camera;
    public static Camera.Parameters parameters;
    /**
     * The preview surface while this screen has one, else null.
     */
    static SurfaceHolder surfaceHolder;

    /**
     * True while the torch is on.
     */
    boolean flash = false;
    private Toolbar toolbar;
    ImageButton imageButton;
    SurfaceView surfaceView;
    TextView txt_sos, txt_police, txt_signal, txt_screen, txt_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home-screen shortcut opens this activity with IS_SHORTCUT set.
        if (getIntent().getBooleanExtra(Constant.IS_SHORTCUT, false)) {
            startActivity(new Intent(this, Shortcut_Activity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        init();
        click();
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        imageButton = findViewById(R.id.power_button);
        surfaceView = findViewById(R.id.main_surfaceview);
        surfaceView.getHolder().addCallback(this);
        txt_sos = findViewById(R.id.main_sos);
        txt_police = findViewById(R.id.main_police);
        txt_signal = findViewById(R.id.main_signal);
        txt_screen = findViewById(R.id.main_screen);
        txt_settings = findViewById(R.id.main_settings);
    }

    public void click() {
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flash = !flash;
                imageButton.setBackgroundResource(flash ? R.drawable.power_on : R.drawable.power_off);
                toggleTorch(flash);
            }
        });
        txt_sos.setOnClickListener(new Opener(SOSActivity.class));
        txt_police.setOnClickListener(new Opener(PoliceLightActivity.class));
        txt_signal.setOnClickListener(new Opener(SignalLightActivity.class));
        txt_screen.setOnClickListener(new Opener(Screen_Activity.class));
        txt_settings.setOnClickListener(new Opener(Setting_Activity.class));
    }

    /**
     * Opens one feature screen with the fade that the screens use.
     */
    private class Opener implements View.OnClickListener {
        private final Class<?> screen;

        Opener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, screen));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * SOS and the shortcut screen release the shared camera, so it is opened anew each time this
     * screen shows, and the torch is set as the power button shows it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initialize();
        toggleTorch(flash);
    }

    /**
     * Opens the shared camera, releasing any camera held before, and starts its preview, on this
     * screen's surface when it has one. Failures leave the camera as far as it got.
     */
    public static void initialize() {
        if (camera != null) {
            camera.release();
        }
        try {
            camera = Camera.open();
            parameters = camera.getParameters();
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    public static void toggleTorch(boolean toggle) {
        Shortcut_Activity.toggleTorch(toggle);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        initialize();
        toggleTorch(flash);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
