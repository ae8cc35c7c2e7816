/*
 * Robolectric test that the app-open ad manager fetches a new ad each time the main activity comes
 * back to the foreground. It keeps the current ad while isShowingAd is set.
 */
package com.quavemex.ikli;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ProcessLifecycleOwner is one per process, so this runs in a JVM of its own (surefire forks one a
 * test class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Test
    public void appOpenAdShowsWhenTheAppComesBackButNotWhileOneShows() {
        TivikApplication app = (TivikApplication) RuntimeEnvironment.getApplication();
        // Android creates the app's providers at its start; this one starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.quavemex.ikli.androidx-startup");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first ad so later checks compare against a real object.
        Waits.until(() -> app.appOpenAdManager.isAdAvailable());
        AppOpenAd ad = app.appOpenAdManager.appOpenAd;

        main.pause().stop();
        // Advances one second so the process lifecycle's delayed stop dispatch happens before the
        // restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.start();
        Waits.until(() -> app.appOpenAdManager.isAdAvailable());
        // The application also records the restarted activity as current.
        assertNotSame(ad, app.appOpenAdManager.appOpenAd);
        assertSame(main.get(), app.currentActivity);

        ad = app.appOpenAdManager.appOpenAd;
        // With an ad marked as showing, the next return must leave the stored ad alone.
        app.appOpenAdManager.isShowingAd = true;
        main.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.start();
        // Drains pending main-looper work so any load would already have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ad, app.appOpenAdManager.appOpenAd);
    }

}
