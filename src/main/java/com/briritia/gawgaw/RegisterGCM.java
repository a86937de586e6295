/*
 * An Application subclass that registers with GCM on a separate thread when the process starts,
 * because register blocks on network I/O. The returned token is only checked for null and logged,
 * not stored here.
 */
package com.briritia.gawgaw;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RegisterGCM extends Application {
    Runnable register = new Runnable() {
        @Override
        public void run() {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(RegisterGCM.this);
            try {
                // Failures are printed, and this class does not retry registration.
                String token = gcm.register("YOUR_GCM_SENDER_ID");
                Log.d("MyLog", "Application token received: " + (token != null));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(register).start();
    }
}
