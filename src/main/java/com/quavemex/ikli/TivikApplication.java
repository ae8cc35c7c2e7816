/*
 * Application class that owns the app-open ad. It initializes the Mobile Ads SDK and tracks the
 * most recently started activity. Each time the app process comes to the foreground, it tries to
 * show a preloaded app-open ad on that activity. AppOpenAdManager holds the single ad, loads a new
 * one whenever none is usable, and reports completion through OnAdCompleteListener so callers such
 * as the splash screen can continue. The isShowingAd flag is shared with onActivityStarted, and
 * isLoadingAd prevents duplicate loads.
 */
package com.quavemex.ikli;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import ads.AdConfig;

import java.util.Date;

public class TivikApplication extends Application
        implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public static final String TAG = "MyApplication";

    public AppOpenAdManager appOpenAdManager;
    public Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes onActivityStarted run for each activity, which keeps currentActivity up to date.
        registerActivityLifecycleCallbacks(this);

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());

        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
                });

        // Process lifecycle observer: onStart below fires when the app as a whole comes to the
        // foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenAdManager = new AppOpenAdManager();
    }
    public interface OnAdCompleteListener {
        void onAdComplete();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Coming back to the foreground shows a ready ad with no follow-up action. If no ad is
        // ready, this only starts a load.
        appOpenAdManager.showAdIfAvailableQuietly(currentActivity);
    }

    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull OnAdCompleteListener onAdCompleteListener) {

        appOpenAdManager.showAdIfAvailable(activity, onAdCompleteListener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

        // While an ad is on screen, newly started activities are not recorded, so currentActivity
        // stays the activity the user was in.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onPause(@NonNull LifecycleOwner owner) { DefaultLifecycleObserver.super.onPause(owner);}
    @Override
    public void onStop(@NonNull LifecycleOwner owner) { DefaultLifecycleObserver.super.onStop(owner); }
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) { DefaultLifecycleObserver.super.onCreate(owner);}
    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    public class AppOpenAdManager {
        public static final String TAG = "AppOpenAdManager";

        public AppOpenAd appOpenAd = null;
        public boolean isLoadingAd = false;
        public boolean isShowingAd = false;

        /**
         * Time in milliseconds when the current ad loaded. It only matters while appOpenAd is not
         * null.
         */
        public long loadTime = 0;

        public final void loadAd(Context context) {
            // Skips a second request while one is in flight or while a fresh ad is already held.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    AdConfig.getAppOpenAdUnitId(0),
                    request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // Recorded for the four-hour freshness check in isAdAvailable.
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Clearing the flag lets the next showAdIfAvailable call try the load
                            // again.
                            isLoadingAd = false;
                        }
                    });
        }

        public final void showAdIfAvailableQuietly(@NonNull final Activity activity) {

            showAdIfAvailable(
                    activity,
                    new OnAdCompleteListener() {
                        @Override
                        public void onAdComplete() {
                        }
                    });
        }

        public final void showAdIfAvailable(
                @NonNull final Activity activity,
                @NonNull OnAdCompleteListener onAdCompleteListener) {

            // While an ad is on screen, a second request shows none, and its caller continues at
            // once.
            if (isShowingAd) {
                onAdCompleteListener.onAdComplete();
                return;
            }

            // With no usable ad, the caller continues at once and a load starts for the next
            // chance. An ad older than four hours counts as unusable and is replaced when that
            // load succeeds.
            if (!isAdAvailable()) {
                onAdCompleteListener.onAdComplete();
                loadAd(activity);
                return;
            }

            Log.d(TAG, "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Each ad is shown once: the reference is cleared, the caller is told
                            // to continue, and then the next ad is requested.
                            appOpenAd = null;
                            isShowingAd = false;
                            onAdCompleteListener.onAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            onAdCompleteListener.onAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent(){
                        }
                    });
            // Set before show so that onActivityStarted and a second show call see the ad as on
            // screen right away.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        public final boolean isAdAvailable() {
            // The check is strictly less than, so an ad loaded 3 h 59 min ago is used and one
            // loaded exactly 4 h ago is not.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        public final boolean wasLoadedWithinHours(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            // Four hours gives 4 × 3,600,000 = 14,400,000 ms. While loadTime is still 0, the
            // difference is the whole current epoch time, so the result is false.
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
