/*
 * Splash screen that waits one second, then offers the app-open ad through TivikApplication and
 * moves on to MainActivity once the ad finishes or when none is shown.
 */
package com.quavemex.ikli;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    public static final String TAG = "SplashActivity";
    public static final long SPLASH_DURATION_SECONDS = 1;
    public long remainingSeconds;

    public final void startCountdown(long seconds) {
        new CountDownTimer(seconds * 1000, 1000) {
            public void onFinish() {
                remainingSeconds = 0;
                Application application = getApplication();

                // Without TivikApplication, start the MainActivity without showing the app open ad.
                if (!(application instanceof TivikApplication)) {
                    goToMainActivity();
                    return;
                }

                // Show the app open ad.
                ((TivikApplication) application)
                        .showAdIfAvailable(
                                SplashActivity.this,
                                new TivikApplication.OnAdCompleteListener() {
                                    @Override
                                    public void onAdComplete() {
                                        // Every path in TivikApplication calls this listener,
                                        // whether the ad was shown, failed or was not ready, so
                                        // the splash screen always moves on.
                                        goToMainActivity();
                                    }
                                });
            }

            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds left; for example, 999 ms gives 0 + 1 = 1.
                remainingSeconds = millisUntilFinished / 1000 + 1;
            }
        }.start();
    }

    public void goToMainActivity() {

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing the splash screen keeps Back from returning to it.
        finish();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startCountdown(SPLASH_DURATION_SECONDS);
    }
}
