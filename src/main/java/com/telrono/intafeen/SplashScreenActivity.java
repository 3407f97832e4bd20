/*
 * Shows the splash layout for about two seconds and then replaces itself with StartActivity. It
 * sets the application-wide firstOpen flag, which StartActivity checks before trying an automatic
 * login.
 */
package com.telrono.intafeen;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class SplashScreenActivity extends TrackedActivity {
	public static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        IntafeenApplication.firstOpen = true;

		// thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Waits in 500 ms steps: with SPLASH_TIME at 2000 that is four sleeps.
                    while(waited < SPLASH_TIME) {
                        sleep(500);
                        waited += 500;
                    }
                } catch (InterruptedException e) {
                    // an interrupted wait still moves on to the start screen
                }
                finally{
                    // Calling finish before starting the next screen takes the splash out of the
                    // back stack, so pressing back from StartActivity does not return here.
                    finish();
                    Intent i = new Intent(SplashScreenActivity.this, 
                            StartActivity.class);
                    startActivity(i);
                }
            }
        };
        splashThread.start();
    }
}
