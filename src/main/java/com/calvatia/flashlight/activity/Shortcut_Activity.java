/*
 * Full-screen torch switch that shares MainActivity's static camera and parameters. When the
 * preview surface is created, it reopens the camera on that surface and sets the flash to match
 * torchOff, which starts false, so the torch comes on as the screen opens. The button flips
 * torchOff and the flash mode. On destroy it stores "0" under "flashlight" and releases the
 * camera.
 */
package com.calvatia.flashlight.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calvatia.flashlight.R;
import com.calvatia.flashlight.utils.Preference;

import java.io.IOException;

public class Shortcut_Activity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * True while the torch is off. It starts false, so the first surfaceCreated turns the torch
     * on.
     */
    boolean torchOff = false;
    ImageButton imageButton;
    RelativeLayout relativeLayout;
    /**
     * Static so that the static initialize and toggleTorch can reach it; the surface callbacks
     * keep it pointing at the current holder.
     */
    public static SurfaceHolder surfaceHolder;
    public static SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut);
        relativeLayout = findViewById(R.id.root_view);
        imageButton = findViewById(R.id.shortcut_button);

        surfaceView = findViewById(R.id.surfaceview);

        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // torchOff true means the torch is off, so a tap turns it on; the image, the flash
                // and the flag change together.
                if (torchOff) {
                    imageButton.setBackgroundResource(R.drawable.power_on);
                    toggleTorch(true);
                    torchOff = false;

                } else {
                    imageButton.setBackgroundResource(R.drawable.power_off);
                    toggleTorch(false);

                    torchOff = true;
                }
            }
        });

    }

    /**
     * Needs a non-null surfaceHolder; it is called from surfaceCreated, which has just set it.
     */
    public static void initialize() {
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Any camera left open, for example by MainActivity, is released first, since Camera.open
        // cannot take a camera that is still held.
        if (MainActivity.camera != null) {
            MainActivity.camera.release();
        }
        try {
            MainActivity.camera = Camera.open();
            // Create parameters, open the camera and set the holder
            MainActivity.parameters = MainActivity.camera.getParameters();

            try {
                MainActivity.camera.setPreviewDisplay(surfaceHolder);

            } catch (IOException exception) {
                // Without a preview display the preview is not started, and the camera stays open.
                return;
            }
            // Start the preview
            MainActivity.camera.startPreview();

        } catch (Exception e) {
        }
    }


    /**
     * true selects FLASH_MODE_TORCH, false FLASH_MODE_OFF; the preview is started again after the
     * new parameters are set, and any error, such as no camera being open, is caught and dropped.
     */
    public static void toggleTorch(boolean toggle) {
        try {
            MainActivity.parameters.setFlashMode(
                    toggle ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            MainActivity.camera.setParameters(MainActivity.parameters);
            MainActivity.camera.startPreview();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stores "0" under "flashlight" before releasing the camera, as the torch goes out with
        // it.
        Preference.saveFlash(getApplicationContext(), "flashlight", "0");
        if (MainActivity.camera != null) {
            MainActivity.camera.release();
        }
    }

    /**
     * The camera opens only once the surface exists, because setPreviewDisplay needs a valid
     * surface. A surface made anew on return keeps the torch as the button left it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        initialize();
        toggleTorch(!torchOff);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared because the holder no longer has a surface behind it.
        surfaceHolder = null;
    }
}
