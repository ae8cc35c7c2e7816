/*
 * Robolectric tests for the splash and main screens against BACKEND, pointing
 * ChannelLoader.baseUrl at sub-paths for empty, other-package and plain-URL answers;
 * restoreBackend resets it after every test. loaded builds the main activity and waits for the
 * grid adapter, notify dialog and bonus dialog. dialog finds a showing dialog of one type among
 * those Robolectric recorded, and click presses a button and returns the next started intent.
 */
package com.quavemex.ikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.views.DialogBonusApp;
import com.quavemex.ikli.views.DialogUpdateApp;
import com.quavemex.ikli.views.RateDialog;

import data.ChannelLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String BACKEND = ChannelDetailActivityTest.BACKEND;

    @After
    public void restoreBackend() {
        // baseUrl is static, so a changed value would otherwise leak into the next test.
        ChannelLoader.baseUrl = BACKEND;
    }

    static MainActivity loaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three are set by separate loads; tests that read the bonus or update dialog rely on
        // this wait.
        Waits.until(() -> activity.adapter != null && activity.notifyDialog != null && dialog(DialogBonusApp.class) != null);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing skips dismissed dialogs, so after a button closes one, the helper returns
            // another of that type or null.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return (T) dialog;
            }
        }
        return null;
    }

    static int pixel(ImageView image) {
        // Reads the top-left pixel; the cast holds only while the view shows a bitmap drawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static Intent click(MainActivity activity, Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.getApplication() instanceof TivikApplication);
        // One second of looper time covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // An app-open ad already on screen does not hold the splash back.
        ((TivikApplication) splash.getApplication()).appOpenAdManager.isShowingAd = true;
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second splash still starts the main screen after the same second.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsHeaderRowsOverTheWholeRowAndChannelCells() {
        MainActivity activity = loaded();
        // There are seven items in all, headers and channels together. A header spans the grid's
        // three columns; a channel spans one.
        assertEquals(7, activity.adapter.getItemCount());
        GridLayoutManager grid = (GridLayoutManager) activity.recyclerView.getLayoutManager();
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // Measuring and laying out creates the view holders; without them
        // findViewHolderForAdapterPosition returns null.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 2000);
        assertEquals("News", ((TextView) activity.recyclerView.findViewHolderForAdapterPosition(0).itemView).getText());
        View cell = activity.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("World News", ((TextView) cell.findViewById(R.id.tv_title)).getText());
        // The channel's image replaces the grey placeholder; one that can't be fetched keeps it.
        ImageView image = cell.findViewById(R.id.img_channel);
        // The image arrives after layout, so its pixel is polled instead of read once.
        Waits.until(() -> pixel(image) == 0xFF1565C0);
        assertEquals(0xFF9E9E9E, pixel(activity.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_channel)));
    }

    @Test
    public void emptyBackendShowsNoDataAndTryAgainAndRefreshLoadAgain() throws Exception {
        // The empty/ path yields no channels: the no-data text shows and the grid hides.
        ChannelLoader.baseUrl = BACKEND + "empty/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> activity.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_no_data), activity.notifyText.getText().toString());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());

        ChannelLoader.baseUrl = BACKEND;
        // With baseUrl restored, Try again loads the grid and hides the error layout.
        activity.tryAgainButton.performClick();
        Waits.until(() -> activity.adapter != null && activity.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());

        Object adapter = activity.adapter;
        // Fires the refresh listener through its private field, as a swipe would; the refresh must
        // end with the spinner off.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        Waits.until(() -> activity.adapter != adapter);
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void channelTapShowsTheInterstitialThenOpensTheChannel() {
        MainActivity activity = loaded();
        // An ad is loaded first so the tap goes through it.
        Waits.until(() -> activity.mInterstitialAd != null);
        InterstitialAd ad = activity.mInterstitialAd;
        Waits.tap(activity.recyclerView, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11, Channel.fromBundle(opened.getBundleExtra(ChannelDetailActivity.ARG_CHANNEL)).getId());
        Waits.until(() -> activity.mInterstitialAd != null);
        // Showing the ad starts loading another, so the reference changes.
        assertNotSame(ad, activity.mInterstitialAd);

        // With no ad, a tap on position 2 opens channel 12 at once.
        activity.mInterstitialAd = null;
        Waits.tap(activity.recyclerView, 2);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(12, Channel.fromBundle(opened.getBundleExtra(ChannelDetailActivity.ARG_CHANNEL)).getId());
    }

    @Test
    public void notifyDialogOpensItsChannelClosesAndStaysAwayOnceChecked() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Waits.until(() -> activity.notifyDialog != null);
        Dialog dialog = activity.notifyDialog;
        // The message and target come from the backend's notify entry: View opens channel 21,
        // Football TV, and closes the dialog.
        assertEquals("Football TV shows the final tonight.",
                ((TextView) dialog.findViewById(R.id.tv_message_notify)).getText().toString());
        Intent opened = click(activity, dialog, R.id.btn_view);
        Channel channel = Channel.fromBundle(opened.getBundleExtra(ChannelDetailActivity.ARG_CHANNEL));
        assertEquals(21, channel.getId());
        assertEquals("Football TV", channel.getTitle());
        assertFalse(dialog.isShowing());

        // Each resume builds a new notify dialog while not-show-again is unchecked.
        controller.pause().resume();
        assertNotSame(dialog, activity.notifyDialog);
        dialog = activity.notifyDialog;
        // Not now starts nothing and closes the dialog.
        assertNull(click(activity, dialog, R.id.btn_not_now));
        assertFalse(dialog.isShowing());

        controller.pause().resume();
        dialog = activity.notifyDialog;
        // With the box checked before Not now, later resumes build no new dialog, so the old
        // object remains.
        dialog.findViewById(R.id.chk_not_show_again).performClick();
        dialog.findViewById(R.id.btn_not_now).performClick();
        controller.pause().resume();
        assertSame(dialog, activity.notifyDialog);
    }

    @Test
    public void updateDialogFollowsTheLinkAndVersionRules() throws Exception {
        // This package with a higher version code than the installed one.
        MainActivity activity = loaded();
        DialogUpdateApp update = dialog(DialogUpdateApp.class);
        // An optional update keeps Not now visible; Download opens the market link for this
        // package and dismisses the dialog.
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_not_now).getVisibility());
        Intent download = click(activity, update, R.id.btn_download);
        assertEquals("market://details?id=com.quavemex.ikli", download.getDataString());
        assertFalse(update.isShowing());

        // This package with a lower version code.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 5;
        ShadowDialog.reset();
        loaded();
        // An absent dialog can't be polled for, so the test sleeps and drains the looper before
        // checking.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(DialogUpdateApp.class));

        // Another package's link, whatever its version code.
        ChannelLoader.baseUrl = BACKEND + "other-package/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // versionCode is still 5 here, yet the other package's link brings up the dialog.
        Waits.until(() -> dialog(DialogUpdateApp.class) != null);

        // A plain URL, a mandatory update: Not now is hidden.
        ShadowDialog.reset();
        ChannelLoader.baseUrl = BACKEND + "plain-url/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> dialog(DialogUpdateApp.class) != null);
        update = dialog(DialogUpdateApp.class);
        // Download opens the plain app.apk URL itself, not a market page.
        assertEquals(View.GONE, update.findViewById(R.id.btn_not_now).getVisibility());
        assertEquals(BACKEND + "app.apk", click(activity, update, R.id.btn_download).getDataString());
    }

    @Test
    public void bonusDialogOpensItsLinkOrCloses() {
        MainActivity activity = loaded();
        DialogBonusApp bonus = dialog(DialogBonusApp.class);
        assertEquals("Try our radio app.", ((TextView) bonus.findViewById(R.id.tv_message)).getText().toString());
        // OK opens the bonus link and closes the dialog.
        assertEquals("market://details?id=com.example.radio", click(activity, bonus, R.id.btn_ok).getDataString());
        assertFalse(bonus.isShowing());

        activity = loaded();
        bonus = dialog(DialogBonusApp.class);
        // A fresh load checks Cancel: nothing starts, and the dialog closes.
        assertNull(click(activity, bonus, R.id.btn_cancel));
        assertFalse(bonus.isShowing());
    }

    @Test
    public void menuSearchOpensTheSearchScreen() {
        MainActivity activity = loaded();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchChannelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareStorePageAndRateDialogDoTheirWork() {
        MainActivity activity = loaded();
        activity.shareApp();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quavemex.ikli"));
        // openPlayStore uses the market scheme with this package's id.
        activity.openPlayStore();
        assertEquals("market://details?id=com.quavemex.ikli", shadowOf(activity).getNextStartedActivity().getDataString());

        // Rate state lives in the app_prefs file under rate_later and rate_done.
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", 0);
        int[] buttons = {R.id.btn_not_now, R.id.btn_rate, R.id.btn_no_thanks};
        for (int button : buttons) {
            activity = loaded();
            // Prefs are cleared after loading, so each button starts from no rate state.
            prefs.edit().clear().commit();
            activity.showRateDialog();
            Intent store = click(activity, dialog(RateDialog.class), button);
            // Every rate button finishes the activity.
            assertTrue(activity.isFinishing());
            if (button == R.id.btn_not_now) {
                // Not now only records rate_later; Rate and No thanks both set rate_done.
                assertTrue(prefs.contains("rate_later"));
                assertFalse(prefs.contains("rate_done"));
            } else {
                assertTrue(prefs.getBoolean("rate_done", false));
            }
            // Only Rate opens the store.
            assertEquals(button == R.id.btn_rate, store != null);
        }
    }
}
