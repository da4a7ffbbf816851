/*
 * Flashes the camera torch while the phone rings, if the "incomming_phone" preference equals 1 and
 * a usable flash is found. On a ringing broadcast it resets the blink state and starts a static
 * Timer that runs MyTimerTask every 500 ms. Each tick drives the shared MainActivity.camera
 * through MainActivity.toggleTorch. When the call is answered or the line goes idle, the receiver
 * turns the torch off and cancels and clears the timer. hasFlash must run before any flashing
 * because it reopens MainActivity.camera.
 */
package com.calvatia.flashlight.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvatia.flashlight.activity.MainActivity;
import com.calvatia.flashlight.utils.Preference;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IncommingCallReceiver extends BroadcastReceiver {
    Context context;
    Handler handler = new Handler();
    MyTimerTask myTimerTask;
    /**
     * Blink phase read by MyTimerTask: 0 means the next tick turns the torch on, 1 means it turns
     * it off, and 3 (set on answer or idle) makes any later tick only turn it off.
     */
    int count;
    /**
     * Checked on each tick; a tick that sees false while the timer is still set leaves the torch
     * untouched.
     */
    boolean incommingcall=false;
    String myString;
    /**
     * Static so the broadcast reporting answer or idle can cancel the timer made by the ringing
     * broadcast, even from another receiver instance; null means no blinking is scheduled.
     */
    static Timer timer;
    /**
     * Reacts to the phone state extra: ringing starts blinking from phase 0, offhook and idle take
     * the same steps to stop it, and any other state does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(TelephonyManager.EXTRA_STATE_RINGING.equals(state)){
            if(Preference.getIncomming(context,"incomming_phone")==1){
                if(hasFlash()){
                    // Starting at 0 makes the first tick, 500 ms later, switch the torch on.
                    count=0;
                    incommingcall=true;
                    // A new Timer and task are made on each ring because a cancelled Timer cannot
                    // be scheduled again.
                    timer = new Timer();
                    myTimerTask = new MyTimerTask();
                    incommingFlash();
                }

            }
            Log.i("TAG12345", "RINGING SENDS BUSY");
        }
        else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
            Log.i("TAG12345", "OFFHOOK SENDS BUSY");
            incommingcall=false;
            if(Preference.getIncomming(context,"incomming_phone")==1){
                if(hasFlash()){
                    Log.i("TAG12345", "IDLE SENDS AVAILABLE");
                    // Set before cancelling so a tick already running sees phase 3 and switches
                    // the torch off instead of toggling it.
                    count = 3;
                    if (timer != null) {
                        // The preview texture is reset and the parameters re-read before
                        // toggleTorch, as before every torch switch in this class.
                        SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                        try {
                            MainActivity.camera.setPreviewTexture(surfaceTexture);
                            MainActivity.parameters = MainActivity.camera.getParameters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.toggleTorch(false);
                        // cancel stops future ticks, purge drops the cancelled task, and null
                        // tells incommingFlash and any late tick that blinking is over.
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        Log.i("TAG123456789", "IDLE SENDS AVAILABLE");
                    }

                }

            }



        }
        else if(TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
            incommingcall=false;
            if(Preference.getIncomming(context,"incomming_phone")==1){
                if(hasFlash()){
                    Log.i("TAG12345", "IDLE SENDS AVAILABLE1213");
                    // Same stop sequence as for offhook, so a call that ends without being
                    // answered also stops the blinking.
                    count = 3;
                    if (timer != null) {
                        SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                        try {
                            MainActivity.camera.setPreviewTexture(surfaceTexture);
                            MainActivity.parameters = MainActivity.camera.getParameters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.toggleTorch(false);
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        Log.i("TAG123456789", "IDLE SENDS AVAILABLE13131333");
                    }
                }

            }
        }
    }


    /**
     * Releases any camera held in MainActivity.camera, opens a new one and leaves it open for the
     * caller. Returns false when no camera opened, the current flash mode is null, or the
     * supported modes are null, empty or only "off"; for example ["off"] gives false and ["off",
     * "torch"] gives true. An exception during the checks is swallowed and the method returns
     * true.
     */
    public boolean hasFlash() {
        try {
            if (MainActivity.camera != null) {
                MainActivity.camera.release();
            }
            MainActivity.camera = Camera.open();

        } catch (Exception e) {

        }

        try {
            if (MainActivity.camera == null)
                return false;
            Camera.Parameters parameters = MainActivity.camera.getParameters();

            if (parameters.getFlashMode() == null) {
                return false;
            }

            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return false;
            }


        } catch (Exception e) {

        }


        return true;
    }

    /**
     * Uses a 500 ms delay and a 500 ms period, so the torch stays on for half a second and off for
     * half a second; does nothing when timer is null.
     */
    public void incommingFlash() {

        if (timer != null) {
            timer.scheduleAtFixedRate(myTimerTask, 500, 500);

        }

    }

    /**
     * One blink step per tick: while incommingcall is true it alternates on and off by count, and
     * in any other phase it only switches the torch off.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            Log.d("TAG", "run: " + count + "    " + timer);


            if (timer != null) {
                if (incommingcall) {
                    if (count == 0) {
                        SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                        try {
                            MainActivity.camera.setPreviewTexture(surfaceTexture);
                            MainActivity.parameters = MainActivity.camera.getParameters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.toggleTorch(true);
                        count = 1;
                    } else if (count == 1) {

                        SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                        try {
                            MainActivity.camera.setPreviewTexture(surfaceTexture);
                            MainActivity.parameters = MainActivity.camera.getParameters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.toggleTorch(false);
                        count = 0;
                    } else {
                        SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                        try {
                            MainActivity.camera.setPreviewTexture(surfaceTexture);
                            MainActivity.parameters = MainActivity.camera.getParameters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.toggleTorch(false);
                    }
                }
            } else {
                // Reached once the stop path has cleared the timer; this tick clears the flag and
                // makes sure the torch ends up off.
                incommingcall=false;
                SurfaceTexture surfaceTexture = new SurfaceTexture(10);
                try {
                    MainActivity.camera.setPreviewTexture(surfaceTexture);
                    MainActivity.parameters = MainActivity.camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.toggleTorch(false);
            }



        }

    }



}
