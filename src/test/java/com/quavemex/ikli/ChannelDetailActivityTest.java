/*
 * Robolectric tests for the channel screen against BACKEND: which server plays and how failures
 * move on, the related grid, each kind of reload, fullscreen, interstitial pacing, recreation, and
 * the report, sound and brightness dialogs. open starts the screen from an intent holding a
 * channel bundle and returns its controller; playing also waits for the player and the related
 * adapter. Work the activity does off the main thread is observed by polling with Waits.until.
 */
package com.quavemex.ikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ServerChannel;
import com.quavemex.ikli.views.DialogBrightness;
import com.quavemex.ikli.views.DialogReportChannel;
import com.quavemex.ikli.views.DialogSound;

import ads.AdConfig;

import data.AppPrefs;
import data.ChannelLoader;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest {

    /**
     * Resolved stream and web links are expected under this base, and the report test restores the
     * loader to it.
     */
    static final String BACKEND = "http://localhost:8765/";

    /**
     * Opens a channel the way the grid does; the main and search screens initialise the loader
     * before a channel can be opened.
     */
    static ActivityController<ChannelDetailActivity> open(int id) {
        ChannelLoader.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class);
        // The title is "Channel " plus the id, which channelSurvivesRecreation reads back after
        // recreation.
        intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, new Channel(id, 1, "Channel " + id, "", "").toBundle());
        return Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup();
    }

    static ChannelDetailActivity playing(int id) {
        ChannelDetailActivity activity = open(id).get();
        // The player and the related adapter come from separate loads, so both are awaited.
        Waits.until(() -> activity.player != null && activity.relationAdapter != null);
        return activity;
    }

    @Test
    public void firstStreamServerPlaysTheResolvedUrl() {
        ChannelDetailActivity activity = playing(11);
        // Channel 11 has three servers. The first resolves to live.m3u8, and a new player is still
        // buffering.
        assertEquals(3, activity.serverAdapter.getCount());
        assertEquals(BACKEND + "live.m3u8", activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.STATE_BUFFERING, activity.player.getPlaybackState());
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
    }

    @Test
    public void webServerLoadsItsLinkInTheWebView() {
        // Channel 13's first server is a web link, so the web view loads player.html and no player
        // exists.
        ChannelDetailActivity activity = open(13).get();
        Waits.until(() -> activity.webMode);
        assertEquals(BACKEND + "player.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertNull(activity.player);
    }

    @Test
    public void deadLinkOrPlayerErrorMovesToTheNextServerAndTheLastShowsTheError() {
        ChannelDetailActivity deadFirst = open(12).get();
        Waits.until(() -> deadFirst.player != null);
        // Channel 12's first server is dead, so by the time a player exists the spinner is on
        // server 1.
        assertEquals(1, deadFirst.serverSpinner.getSelectedItemPosition());

        ChannelDetailActivity activity = playing(11);
        // A player error on channel 11's first server moves to server 1, a web server, hence the
        // wait on webMode.
        activity.playerListener.onPlayerError(new PlaybackException("gone", null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        Waits.until(() -> activity.webMode);
        assertEquals(1, activity.serverSpinner.getSelectedItemPosition());

        // Server 2 is the last one: its failure shows the error text, and the spinner stays on 2.
        activity.serverSpinner.setSelection(2);
        Waits.until(() -> activity.serverErrorText.getVisibility() == View.VISIBLE);
        assertEquals(2, activity.serverSpinner.getSelectedItemPosition());
    }

    @Test
    public void channelWithoutServersShowsTheErrorText() {
        ChannelDetailActivity activity = open(99).get();
        Waits.until(() -> activity.serverErrorText.getVisibility() == View.VISIBLE
                && activity.errorLayout.getVisibility() == View.VISIBLE);
        // Channel 99 has no servers, so no server adapter is built and the error layout shows
        // no-data.
        assertNull(activity.serverAdapter);
        assertEquals(activity.getString(R.string.error_no_data), activity.notifyText.getText().toString());
    }

    @Test
    public void relatedChannelsFillTheGridAndATapShowsTheAdThenOpensIt() {
        ChannelDetailActivity activity = playing(11);
        // There are two related channels; tapping the first opens channel 12 and finishes this
        // screen.
        assertEquals(2, activity.relationAdapter.getItemCount());
        Waits.until(() -> activity.interstitialAd != null);
        InterstitialAd ad = activity.interstitialAd;
        Waits.tap(activity.relationRecycler, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, Channel.fromBundle(next.getBundleExtra(ChannelDetailActivity.ARG_CHANNEL)).getId());
        assertTrue(activity.isFinishing());
        Waits.until(() -> activity.interstitialAd != null);
        // Using the ad starts loading another, so the reference changes.
        assertNotSame(ad, activity.interstitialAd);
    }

    @Test
    public void swipeMenuReloadAndTryAgainReloadTheirOwnParts() throws Exception {
        ChannelDetailActivity activity = playing(11);
        // Adapters are compared by identity to tell which parts reloaded.
        Object servers = activity.serverAdapter;
        Object related = activity.relationAdapter;

        // SwipeRefreshLayout offers no public trigger for its listener, so the private mListener
        // field is read by reflection.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeContainer)).onRefresh();
        // A swipe reloads only the related grid; the server adapter is kept.
        Waits.until(() -> activity.relationAdapter != related);
        assertSame(servers, activity.serverAdapter);

        Object relatedNow = activity.relationAdapter;
        // The reload menu item does the opposite: new servers, same related adapter.
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        Waits.until(() -> activity.serverAdapter != servers);
        assertSame(relatedNow, activity.relationAdapter);

        Object serversNow = activity.serverAdapter;
        activity.tryAgainButton.performClick();
        // Try again reloads both parts, so both references must change.
        Waits.until(() -> activity.serverAdapter != serversNow && activity.relationAdapter != relatedNow);
    }

    @Test
    public void reloadReplaysTheServerAndFullscreenSwapsThePlayerViews() {
        ChannelDetailActivity activity = playing(11);
        Player first = activity.player;
        activity.releasePlayer();
        activity.fullscreenButton.performClick();
        // With the player released, fullscreen does nothing and its view stays hidden.
        assertEquals(View.GONE, activity.videoViewFullscreen.getVisibility());

        activity.reloadButton.performClick();
        // Reload replays the current server with a new player.
        Waits.until(() -> activity.player != null && activity.player != first);

        activity.fullscreenButton.performClick();
        assertEquals(View.VISIBLE, activity.videoViewFullscreen.getVisibility());
        assertEquals(View.GONE, activity.videoView.getVisibility());
        // Fullscreen moves the same player to the fullscreen view; closing moves it back.
        assertSame(activity.player, activity.videoViewFullscreen.getPlayer());
        activity.closeFullscreenButton.performClick();
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        assertSame(activity.player, activity.videoView.getPlayer());

        // An error in fullscreen moves to the web server, which has no player; closing still works.
        activity.fullscreenButton.performClick();
        activity.playerListener.onPlayerError(new PlaybackException("gone", null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        Waits.until(() -> activity.webMode);
        activity.closeFullscreenButton.performClick();
        assertEquals(View.GONE, activity.videoViewFullscreen.getVisibility());
        // Closing fullscreen also requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void screenClosedDuringAStreamLookupBuildsNoPlayer() throws Exception {
        ActivityController<ChannelDetailActivity> controller = open(11);
        ChannelDetailActivity activity = controller.get();
        Waits.until(() -> activity.player != null);
        activity.reloadButton.performClick();
        // Destroying the screen right after reload must shut urlExecutor down, since
        // awaitTermination returns true only then. The lookup's answer must then build no player.
        controller.pause().stop().destroy();
        assertTrue(activity.urlExecutor.awaitTermination(10, TimeUnit.SECONDS));
        // Runs anything the lookup posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.player);
    }

    @Test
    public void interstitialComesOnTheFirstTimeThenEveryThirdWhateverTheChannelId() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        prefs.initialize();
        StringBuilder allowed = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            allowed.append(prefs.canShowInterstitial() ? 'Y' : 'n');
        }
        // Fresh prefs allow the first call, then every third: YnnYnnY over seven calls.
        assertEquals("YnnYnnY", allowed.toString());
        for (int id : new int[] {-1, 0, 21, Integer.MAX_VALUE, Integer.MIN_VALUE}) {
            // Every id, including negative, zero and extreme ones, must yield an ad unit id.
            assertNotNull(AdConfig.getInterstitialAdUnitId(id));
        }
    }

    @Test
    public void channelSurvivesRecreation() {
        ActivityController<ChannelDetailActivity> controller = open(21);
        // The channel must come back from saved state with its id and title intact.
        controller.recreate();
        assertEquals(21, controller.get().channel.getId());
        assertEquals("Channel 21", controller.get().channel.getTitle());
    }

    @Test
    public void reportDialogSendsTheReportAndToastsTheAnswer() {
        ChannelDetailActivity activity = open(11).get();
        ServerChannel server = new ServerChannel(113, "Server 3", BACKEND + "gone.m3u8", false);
        new DialogReportChannel(activity, server).show();
        // Yes sends the report; the toast text tells success from failure.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Waits.until(() -> activity.getString(R.string.msg_report_success).equals(ShadowToast.getTextOfLatestToast()));

        // Clears toasts so the No check sees none from before.
        ShadowToast.reset();
        DialogReportChannel no = new DialogReportChannel(activity, server);
        no.show();
        no.findViewById(R.id.btn_no).performClick();
        assertFalse(no.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unreachable base makes the report fail. The finally block restores BACKEND because
        // baseUrl is static and shared by later tests.
        ChannelLoader.baseUrl = "http://localhost:1/";
        try {
            new DialogReportChannel(activity, server).show();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            Waits.until(() -> activity.getString(R.string.msg_report_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ChannelLoader.baseUrl = BACKEND;
        }
    }

    @Test
    public void soundAndBrightnessBarsSetTheSystemValues() {
        ChannelDetailActivity activity = open(11).get();
        DialogSound sound = new DialogSound(activity);
        sound.show();
        // Setting progress runs the seek bar's listener, which writes the music stream volume.
        sound.mSeekBar.setProgress(3);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        DialogBrightness brightness = new DialogBrightness(activity);
        brightness.show();
        // Brightness progress maps one to one onto SCREEN_BRIGHTNESS: 120 in, 120 stored.
        brightness.mSeekBar.setProgress(120);
        assertEquals(120, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
