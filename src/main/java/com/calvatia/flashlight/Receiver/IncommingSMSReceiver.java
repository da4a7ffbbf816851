/*
 * Flashes the camera torch briefly when an SMS broadcast arrives, if the "incomming_sms"
 * preference equals 1 and a flash is found. onReceive calls MainActivity.initialize and shows a
 * toast. It then walks a short on/off pattern string, driving the shared MainActivity.camera
 * through toggleTorch with a 50 ms pause per step. hasFlash opens that camera first.
 */
package com.calvatia.flashlight.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calvatia.flashlight.activity.MainActivity;
import com.calvatia.flashlight.utils.Preference;

import java.util.List;

public class IncommingSMSReceiver extends BroadcastReceiver {

    /**
     * The whole pattern runs on the thread that delivers the broadcast, blocking it for 50 ms per
     * character.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("TAG", "onReceive: "+bundle);
        MainActivity.initialize();
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Toast toast = Toast.makeText(context, "message received", Toast.LENGTH_LONG);
            toast.show();

            if(Preference.getIncomming(context,"incomming_sms")==1){
                if(hasFlash()){
                    Log.d("TAG", "onReceive: smsreciver");
                    // Each '0' turns the torch on and any other character turns it off, each
                    // followed by 50 ms; "01" gives on for 50 ms, then off, then another 50 ms
                    // before returning.
                    String myString = "01";
                    try {

                        for (int j = 0; j < myString.length(); j++) {

                            if (myString.charAt(j) == '0') {


                                SurfaceTexture surfaceTexture= new SurfaceTexture(5);
                                try {
                                    MainActivity.camera.setPreviewTexture(surfaceTexture);
                                    MainActivity.parameters=MainActivity.camera.getParameters();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity.toggleTorch(true);

                            } else {
                                SurfaceTexture surfaceTexture= new SurfaceTexture(5);
                                try {
                                    MainActivity.camera.setPreviewTexture(surfaceTexture);
                                    MainActivity.parameters=MainActivity.camera.getParameters();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity.toggleTorch(false);
                            }
                            // The pause sets how long each state lasts; without it the torch would
                            // switch on and off almost at once.
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){

                    }
                }

            }



        }
    }


    /**
     * Opens a camera into MainActivity.camera without releasing one already held there. Returns
     * false when none opened, the flash mode is null, or the supported modes are null, empty or
     * only "off". An exception from getParameters is not caught here.
     */
    public boolean hasFlash() {
        try{
            MainActivity.camera = Camera.open();
        }catch (Exception e){

        }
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

        return true;
    }
}
