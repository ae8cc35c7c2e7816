/*
 * Drives the channel search screen under Robolectric against the local backend and checks what a
 * user sees and which screen opens next. Each test builds a fresh activity through open(), submits
 * queries through the search field's editor action, and then waits in search() for the background
 * task and the main looper to settle before reading the views. openedId() takes the next started
 * intent, so each tap must be followed by exactly one read. A slow local socket keeps an older
 * search in flight to check that its late answer does not replace newer results.
 */
package com.quavemex.ikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.quavemex.ikli.models.Channel;

import data.ChannelLoader;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {

    static SearchChannelActivity open() {
        return Robolectric.buildActivity(SearchChannelActivity.class).setup().get();
    }

    static EditText field(SearchChannelActivity activity) {
        return activity.searchView.findViewById(R.id.edit_search);
    }

    /**
     * The query goes in the way a keyboard would send it, so the activity's editor-action handling
     * is what starts the search.
     */
    static void search(SearchChannelActivity activity, String query) {
        field(activity).setText(query);
        field(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The screen still shows the last search's results until this one's task has run.
        Waits.until(() -> activity.searchExecutor.isTerminated());
        // Idling alone is not enough, because the result is posted from another thread; the wait
        // ends only when loading is hidden and either the list or the no-result view is up.
        Waits.until(() -> activity.loadingLayout.getVisibility() == View.GONE
                && (activity.recyclerView.getVisibility() == View.VISIBLE || activity.noResultView.getVisibility() == View.VISIBLE));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call in the tap loop reads
     * that tap's intent and not an earlier one.
     */
    static int openedId(Activity activity) {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), opened.getComponent().getClassName());
        return Channel.fromBundle(opened.getBundleExtra(ChannelDetailActivity.ARG_CHANNEL)).getId();
    }

    @Test
    public void opensWithTheSearchFieldShown() {
        SearchChannelActivity activity = open();
        assertTrue(activity.searchView.isSearchOpen());
        assertEquals(View.VISIBLE, activity.searchView.getVisibility());
    }

    @Test
    public void submittedQueryShowsTheMatchesOrNoResult() {
        SearchChannelActivity activity = open();
        search(activity, "NEWS");
        // The upper-case query still finds both news channels, so matching ignores case here.
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("World News", activity.adapter.getItem(0).getTitle());
        assertEquals("City News", activity.adapter.getItem(1).getTitle());
        assertEquals("NEWS", activity.getSupportActionBar().getTitle());

        // A layout without a toolbar leaves no action bar to title.
        activity.actionBar = null;
        // The second search must still reach the no-result view with the actionBar field null.
        search(activity, "radio");
        assertEquals(View.VISIBLE, activity.noResultView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    @Test
    public void anEarlierSearchAnsweringLastLeavesTheLaterResults() throws Exception {
        SearchChannelActivity activity = open();
        ExecutorService first;
        // Port 0 gives a free port; the socket accepts the first search's connection but never
        // answers, which keeps that search pending.
        try (ServerSocket slow = new ServerSocket(0)) {
            ChannelLoader.baseUrl = "http://localhost:" + slow.getLocalPort() + "/";
            activity.searchChannels("radio");
            // It is captured before the second search, which search() then waits on through the
            // same field; the test relies on each search getting its own executor.
            first = activity.searchExecutor;
            // accept blocks until the first search has connected, so its request is surely in
            // flight before the second search starts.
            Socket request = slow.accept();
            ChannelLoader.baseUrl = ChannelDetailActivityTest.BACKEND;
            search(activity, "news");
            // Closing the connection ends the first request with no response, after the second
            // search's results are already shown.
            request.close();
        } finally {
            // baseUrl is static and shared with other tests, so it is put back even if a step
            // above throws.
            ChannelLoader.baseUrl = ChannelDetailActivityTest.BACKEND;
        }
        assertTrue(first.awaitTermination(10, TimeUnit.SECONDS));
        // Runs anything the first task posted on its way out; the assertions then show that the
        // two news results survive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(2, activity.adapter.getItemCount());
    }

    @Test
    public void resultTapsOpenTheChannelWithTheAdOnTheFirstAndEveryThirdTap() {
        SearchChannelActivity activity = open();
        search(activity, "tv");
        boolean[] adShown = new boolean[7];
        for (int tap = 0; tap < 7; tap++) {
            // Ads load through a main-looper post, so each tap waits for one to be ready.
            Waits.until(() -> activity.interstitialAd != null);
            InterstitialAd ad = activity.interstitialAd;
            Waits.tap(activity.recyclerView, 1);
            assertEquals(22, openedId(activity));
            Waits.until(() -> activity.interstitialAd != null);
            // A different instance after the tap means the old ad was used and another was loaded.
            adShown[tap] = activity.interstitialAd != ad;
        }
        // Taps 0, 3 and 6 show the ad: the first tap, then every third.
        assertEquals("[true, false, false, true, false, false, true]", Arrays.toString(adShown));
    }

    @Test
    public void suggestionTapOpensTheChannelAndFinishes() {
        SearchChannelActivity activity = open();
        // The text is typed but not submitted, so only the suggestion list reacts.
        field(activity).setText("tenn");
        ListView suggestions = activity.searchView.findViewById(R.id.list_suggestions);
        Waits.until(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        assertEquals(22, openedId(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheFieldFirstAndTheUpArrowFinishes() {
        SearchChannelActivity activity = open();
        activity.onBackPressed();
        assertFalse(activity.searchView.isSearchOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The earlier activity has finished, so a new one is needed to check the up arrow alone.
        activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speechResultFillsTheFieldWithoutSubmitting() {
        SearchChannelActivity activity = open();
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("sports", "spots")));
        // The first recognized alternative fills the field; a null adapter shows that no search
        // ran.
        activity.onActivityResult(9999, Activity.RESULT_OK, result);
        assertEquals("sports", field(activity).getText().toString());
        assertNull(activity.adapter);

        // An empty result list leaves the earlier text in place.
        Intent empty = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>());
        activity.onActivityResult(9999, Activity.RESULT_OK, empty);
        assertEquals("sports", field(activity).getText().toString());
    }
}
