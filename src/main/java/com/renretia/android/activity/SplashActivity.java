/*
 * Shows a spinning loader for two seconds, then opens the home screen if the shared-prefs login
 * flag is set, or the login screen if not, and closes itself. The delayed launch is posted in
 * onStart and removed in onStop, so leaving the screen early cancels the redirect and coming back
 * restarts the full delay.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.renretia.android.R;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds between onStart and the launch of the next screen.
     */
    private static final int SPLASH_TIME = 2000 ; //2seconds

    private static final String TAG = "SplashActivity";

    /**
     * Created along with the activity on the main thread, so launchTask runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Built in onCreate, which runs before onStart posts it.
     */
    private Runnable launchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts crash reporting and writes build-info log lines before any layout work.
        showConfiLog();
        setContentView(R.layout.activity_splash);
        setStatusBarColorNoOverLap();

        ImageView loader = (ImageView) findViewById(R.id.loder);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.loader_anim);
        // Repeats the rotation without end so the loader keeps spinning for the whole delay.
        rotation.setRepeatCount(Animation.INFINITE);
        loader.startAnimation(rotation);
        Log.i(TAG, "onCreate");

        launchTask = new Runnable() {
            public void run() {
                if(StylSharedPrefs.isUserLogin()){
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                }else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // Zero animation resources make the switch to the next screen instant.
                overridePendingTransition(0,0);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The task is removed in onStop, so at most one launch is pending at a time.
        handler.postDelayed(launchTask, SPLASH_TIME);
    }

    @Override
    protected void onStop() {
        // Cancelled before super so the next screen is not started while this one is in the
        // background.
        handler.removeCallbacks(launchTask);
        super.onStop();
    }

    /**
     * For checking build flavor
     */
    private void showConfiLog() {
        Fabric.with(this, new Crashlytics());
        Log.d(TAG, "Crashlytics is Enabled Successfully!");
        Log.i(TAG, "Flavor : production\nBuild version code : 26\nBuild version name : 1.0.22");
    }

}
