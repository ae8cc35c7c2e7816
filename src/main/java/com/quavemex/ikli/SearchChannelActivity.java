/*
 * Screen that opens with the search field already expanded, runs a channel search when a query is
 * submitted and lists the matches, with a banner ad and an interstitial ad before some detail
 * screens. onCreate builds the toolbar and search field, then loads both ads. A submitted query
 * goes to searchChannels, which queries ChannelRepository off the main thread and switches between
 * the loading, list and no-result views on the main thread. Tapping a listed channel passes its
 * detail intent through showAdThenStart, which uses adShowCount and adPending to decide whether
 * the preloaded interstitial is shown first. A channel picked in the search field itself opens its
 * detail screen directly and closes this one.
 */
package com.quavemex.ikli;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.views.ChannelSearchAdapter;
import com.quavemex.ikli.views.MaterialSearchView;

import ads.AdConfig;

import data.ChannelHelper;
import data.ChannelRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchChannelActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ActionBar actionBar;
    public MaterialSearchView searchView;
    public RecyclerView recyclerView;
    public ChannelSearchAdapter adapter;
    public TextView noResultView;
    public LinearLayout loadingLayout;
    /**
     * Single worker thread for the background search. searchChannels replaces it with a new one
     * once it has been shut down, and the identity of this reference tells a finished search
     * whether it is still the newest.
     */
    public ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts view updates from the worker thread back onto the main thread, because views may only
     * be changed there.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ChannelHelper channelHelper;
    public LinearLayout adContainer;
    public AdView adView;
    /**
     * Preloaded interstitial. It is null until a load succeeds, and null again after the ad is
     * shown, fails to show or fails to load.
     */
    public InterstitialAd interstitialAd;
    public String interstitialAdUnitId = AdConfig.getInterstitialAdUnitId(0);

    public int adRequestCount = 0;
    /**
     * Counts the clicks that opened the detail screen without an ad since the last ad attempt; see
     * showAdThenStart.
     */
    public int adShowCount = 0;
    /**
     * Starts true so that the very first result click goes straight to the ad branch.
     */
    public boolean adPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelHelper = new ChannelHelper(this);
        setContentView(R.layout.activity_search_channel);
        setupToolbarAndSearch();
    }

    /**
     * Builds a new banner on each call. The container is emptied first so that repeated calls
     * never stack several banners in it.
     */
    public final void loadBannerAd(){

        adContainer = findViewById(R.id.layout_ads);
        adContainer.removeAllViews();
        adView = new AdView(this);
        adView.setAdUnitId(AdConfig.getBannerAdUnitId(0));
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adContainer.addView(adView);
        adView.loadAd(adRequest);


    }

    public final void setupToolbarAndSearch() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setSuggestions();
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public void onClickItemListener(Channel channel) {
                Intent intent = new Intent(SearchChannelActivity.this, ChannelDetailActivity.class);
                intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                startActivity(intent);
                finish();
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchChannels(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {

            }
        });
        // Opens the search field as soon as the screen appears, so the user can type at once.
        searchView.showSearch();

        // These three views must be looked up before any search runs, because both search paths
        // change their visibility.
        recyclerView = findViewById(R.id.rv_channel);
        noResultView = findViewById(R.id.tv_no_result);
        loadingLayout = findViewById(R.id.layout_loading);

        // Load ads
        loadBannerAd();

        // Preload interstitial ad
        loadInterstitialAd();
    }

    /**
     * Starts an asynchronous load. The callback stores the ad on success and clears the field on
     * failure, so interstitialAd stays null while nothing is ready and showAdThenStart then skips
     * the ad.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("Load Full Ad Error",loadAdError.getMessage());

                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Shows the query as the toolbar title, then runs ChannelRepository.searchChannels in the
     * background. Above Android 10 it uses the executor and posts UI updates through the handler.
     * On older versions an AsyncTask does the same work with its pre and post hooks. Either way, a
     * non-empty result installs a new adapter and an empty one shows the no-result text.
     */
    public final void searchChannels(String query) {
        if (actionBar != null) {
            actionBar.setTitle(query);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // The executor is shut down after each search, so every new search needs a fresh one,
            // and that also makes each search's executor unique.
            if (searchExecutor.isShutdown()) {
                searchExecutor = Executors.newSingleThreadExecutor();
            }
            // Keeps this search's executor so its result callback can later compare it with the
            // field.
            final ExecutorService executor = searchExecutor;
            searchExecutor.execute(() -> {
                mainHandler.post(() -> {
                    loadingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                });

                // Blocking repository call on the worker thread. The result is read with size()
                // below, so it must not be null.
                List<Channel> channels = ChannelRepository.searchChannels(SearchChannelActivity.this, query, true);

                mainHandler.post(() -> {
                    // A newer search has its own executor, and only its results are shown.
                    if (executor != searchExecutor) {
                        return;
                    }
                    if (channels.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);

                        // A new adapter is built for each search. The click listener reads items
                        // through the adapter field, which now points at this adapter.
                        adapter = new ChannelSearchAdapter(SearchChannelActivity.this, channels);
                        adapter.setClickListener((view, position) -> {
                            Channel channel = adapter.getItem(position);
                            Intent intent = new Intent(SearchChannelActivity.this, ChannelDetailActivity.class);
                            intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                            showAdThenStart(intent);
                        });
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                });
            });
            // shutdown lets the queued search finish but accepts no further tasks. For example,
            // query A runs on executor E1, then query B creates E2, so when A's result is posted
            // it sees E1 != E2 and is dropped.
            searchExecutor.shutdown();
        } else{
            // onPreExecute and onPostExecute run on the main thread, so this path sets the views
            // directly without the handler.
            new AsyncTask<Void, Void, List<Channel>>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    loadingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                }

                @Override
                public List<Channel> doInBackground(Void... params) {
                    return ChannelRepository.searchChannels(SearchChannelActivity.this,query,true);
                }

                @Override
                public void onPostExecute(List<Channel> channels) {
                    super.onPostExecute(channels);
                    if (channels.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        adapter = new ChannelSearchAdapter(SearchChannelActivity.this, channels);
                        adapter.setClickListener(new ChannelSearchAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Channel channel = adapter.getItem(position);
                                Intent intent = new Intent(SearchChannelActivity.this, ChannelDetailActivity.class);
                                intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                                showAdThenStart(intent);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Trace from a fresh screen: click 1 shows the ad because adPending is true. Clicks 2 and 3
     * raise adShowCount to 1 and 2 and start the screen directly. Click 4 finds the count at 2 and
     * shows the ad again, so after the first ad one comes every third click.
     */
    public final void showAdThenStart(Intent intent) {
        if (adShowCount < 2 && !adPending) {
            adShowCount++;
        } else {
            // Show the ad and start the activity once it is closed
            adShowCount = 0;
            adPending = false;
            // When no ad is ready the click still counts as an ad attempt: the counter has been
            // reset, a load starts, and the activity is started below without an ad.
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        // Requesting the next ad before starting the detail screen gives a later
                        // click a chance to have one ready.
                        loadInterstitialAd();
                        startActivity(intent);

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");

                        interstitialAd = null;
                        loadInterstitialAd();
                        startActivity(intent);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });

                interstitialAd.show(this);
                return; // Wait for ad to finish
            } else{
                loadInterstitialAd();
            }
        }

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful voice recognition result is handled here. The first and most likely
        // phrase is put into the search field, and any other result goes to the superclass.
        if (requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search field, and only a second press leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Links the menu's search item to the search field.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow finishes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
