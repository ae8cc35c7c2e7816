/*
 * Shows one channel: it plays one of the channel's server streams in an ExoPlayer view or a
 * WebView, lists related channels in a three-column grid, and shows a banner ad plus an
 * interstitial before switching to another channel. The channel comes from the saved state or the
 * launching intent, and initViews starts loadData, which fetches related channels and server
 * entries off the main thread and posts the results back to the views. Once the server spinner is
 * filled, its selection reaches onItemSelected and then playServerChannel, which resolves a stream
 * URL in the background and builds a fresh player. An invalid URL or a player error moves the
 * spinner to the next entry, so failures walk the list until the last entry shows an error text.
 * The player field is shared by the lifecycle methods, fullscreen switching and playerListener,
 * and releasePlayer runs before each new player is built.
 */
package com.quavemex.ikli;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ServerChannel;
import com.quavemex.ikli.views.AdapterChannelRelation;
import com.quavemex.ikli.views.ServerChannelAdapter;

import ads.AdConfig;

import data.AppPrefs;
import data.ChannelLoader;

import androidx.annotation.NonNull;

import utils.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity itself is the click listener for the buttons and the item listener for the server
 * spinner, so onClick tells the buttons apart by reference.
 */
public class ChannelDetailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Key of the bundle extra that carries the channel; openChannel uses the same key when it
     * launches another copy of this screen for a related channel.
     */
    public static String ARG_CHANNEL = "arg_channel";
    public Toolbar toolbar;
    public ActionBar actionBar;
    public RecyclerView relationRecycler;
    public LinearLayout errorLayout;
    public TextView notifyText;
    public Button tryAgainButton;
    public ProgressBar loadingProgress;
    public SwipeRefreshLayout swipeContainer;
    public AdapterChannelRelation relationAdapter;
    public StyledPlayerView videoView, videoViewFullscreen;
    public Player player;
    public ImageView fullscreenButton, closeFullscreenButton;
    public WebView webView;
    public ImageView reloadButton;
    public RelativeLayout videoContentLayout;
    public Spinner serverSpinner;
    public Channel channel;
    public ServerChannelAdapter serverAdapter;
    public LinearLayout notifyLayout;
    public TextView loadingRateText;
    public TextView loadingPercentText;
    public ProgressBar serverProgressBar;
    public TextView serverErrorText;
    public AppPrefs adManager;
    public InterstitialAd interstitialAd;
    public LinearLayout adLayout;
    public AdView bannerAdView;
    /**
     * Both lists are replaced whole by each successful load, not appended to, and each load also
     * gets a new adapter.
     */
    public List<Channel> relationChannels = new ArrayList<>();
    public List<ServerChannel> serverChannels = new ArrayList<>();
    /**
     * True while a web server entry is on screen; onPlayerError checks it so a late error from a
     * stream does not move the spinner away from a web entry.
     */
    public Boolean webMode = false;

    /**
     * There are three executor and handler pairs, one for each background job. Each executor is
     * shut down right after its single task is submitted. shutdown still lets that task finish,
     * but it refuses new ones, so the callers make a new executor when they find the old one shut
     * down. The handlers run the results on the main thread.
     */
    public ExecutorService channelExecutor = Executors.newSingleThreadExecutor();
    public Handler channelHandler = new Handler(Looper.getMainLooper());

    public ExecutorService serverExecutor = Executors.newSingleThreadExecutor();
    public Handler serverHandler = new Handler(Looper.getMainLooper());

    public ExecutorService urlExecutor = Executors.newSingleThreadExecutor();
    public Handler urlHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is read before the intent extra so a recreated screen reopens the
        // channel it was showing. The channel must be set before initViews, which reads its title
        // and starts loading data for it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        Bundle bundle;
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("current-channel");
        } else {
            bundle = getIntent().getBundleExtra(ARG_CHANNEL);
        }
        channel = Channel.fromBundle(bundle);
        // Keeps the screen awake for as long as this window is shown, so playback is not cut by
        // the display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Built before any related-channel click can reach openChannel, which asks it whether an
        // interstitial may be shown.
        adManager = new AppPrefs(this);
        initViews();
        setupAdBanner();
        loadInterstitialAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only sets play-when-ready on the existing player; nothing happens before a stream has
        // been built.
        resumePlayer();
    }

    @Override
    public void onPause() {
        // The player is paused before the superclass call, so playback stops as soon as the screen
        // leaves the foreground.
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released first, then the web page is replaced with a blank one before the
        // WebView is destroyed, so both kinds of playback stop with the screen.
        releasePlayer();
        // stop web playback before the view is destroyed
        webView.loadUrl("about:blank");
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so the two must stay in step.
        outState.putBundle("current-channel", channel.toBundle());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (v == tryAgainButton) {
            // The try-again button reloads related channels and servers and shows the relation
            // progress bar.
            loadData(true, true, true);
        } else if (v == reloadButton) {
            // Replays the currently selected server without fetching the server list again. The
            // guard covers the time before servers have loaded, when there is no adapter, and the
            // case of an adapter with no entries.
            if (serverAdapter != null && serverAdapter.getCount() > 0) {
                playServerChannel(serverAdapter.getItem(serverSpinner.getSelectedItemPosition()));
            }
        } else if (v == fullscreenButton) {
            setFullscreen(true);
        } else if (v == closeFullscreenButton) {
            setFullscreen(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reached by user choice and by the automatic fallback, since setSelection on the next
        // position also calls this method.
        ServerChannel serverChannel = (ServerChannel) parent.getAdapter().getItem(position);
        playServerChannel(serverChannel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reload) {
            // The menu reload fetches only the server list, without the relation progress bar, and
            // leaves the related grid as it is.
            loadData(false, false, true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three flags choose what to do: showProgress affects only the related-channel part, and
     * the other two pick which lists to fetch. When both lists are requested they load on separate
     * threads, so either result may arrive first.
     */
    public final void loadData(Boolean showProgress, Boolean loadRelations, Boolean loadServers) {
        // On API levels above Q the work runs on the single-thread executors; on older levels it
        // runs through AsyncTask. Both branches perform the same UI steps in the same order.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (loadRelations) {
                // Needed on every call after the first, because the shutdown call below leaves the
                // field holding a shut-down executor.
                if (channelExecutor.isShutdown()) {
                    channelExecutor = Executors.newSingleThreadExecutor();
                }

                channelExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This post and the result post go through the same main-looper handler,
                        // in that order, so the progress state always shows before the result
                        // replaces it.
                        channelHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showProgress) {
                                    loadingProgress.setVisibility(View.VISIBLE);
                                    relationRecycler.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                        // Runs on the worker thread; the list is passed to the main thread only
                        // through the following post.
                        final List<Channel> data = ChannelLoader.loadRelatedChannels(ChannelDetailActivity.this, channel);
                        channelHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result hides the grid and shows the error layout with
                                // the no-data text, so the try-again button becomes reachable.
                                if (data.size() > 0) {
                                    loadingProgress.setVisibility(View.GONE);
                                    relationRecycler.setVisibility(View.VISIBLE);
                                    errorLayout.setVisibility(View.GONE);

                                    relationChannels = data;
                                    relationAdapter = new AdapterChannelRelation(relationChannels, ChannelDetailActivity.this);
                                    relationAdapter.setItemChannelListener(new AdapterChannelRelation.ItemChannelListener() {
                                        @Override
                                        public void onItemChannelClick(Channel channel) {
                                            Intent intent = new Intent(ChannelDetailActivity.this, ChannelDetailActivity.class);
                                            intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                                            openChannel(intent);
                                        }
                                    });
                                    relationRecycler.setAdapter(relationAdapter);
                                } else {
                                    loadingProgress.setVisibility(View.GONE);
                                    relationRecycler.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    notifyText.setText(getString(R.string.error_no_data));
                                }
                                // Clears the swipe indicator whether or not data arrived, so a
                                // pull-to-refresh always ends.
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                });
                channelExecutor.shutdown();
            }

            if (loadServers) {
                if (serverExecutor.isShutdown()) {
                    serverExecutor = Executors.newSingleThreadExecutor();
                }

                serverExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serverHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The video view is made INVISIBLE rather than GONE, so it keeps
                                // its layout space while the progress bar shows.
                                serverProgressBar.setVisibility(View.VISIBLE);
                                loadingRateText.setVisibility(View.GONE);
                                loadingPercentText.setVisibility(View.GONE);
                                videoView.setVisibility(View.INVISIBLE);
                                serverErrorText.setVisibility(View.GONE);
                            }
                        });

                        final List<ServerChannel> data = ChannelLoader.loadServerChannels(ChannelDetailActivity.this, channel);
                        serverHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                serverProgressBar.setVisibility(View.GONE);
                                loadingRateText.setVisibility(View.GONE);
                                loadingPercentText.setVisibility(View.GONE);
                                // The video view is shown again even when no servers came back,
                                // and the error text below then explains the empty area.
                                videoView.setVisibility(View.VISIBLE);
                                serverErrorText.setVisibility(View.GONE);

                                // With an empty result the previous adapter and list stay in
                                // place, so any earlier server entries remain in the spinner.
                                if (data.size() > 0) {
                                    serverChannels = data;
                                    serverAdapter = new ServerChannelAdapter(ChannelDetailActivity.this, -1, serverChannels);
                                    serverSpinner.setAdapter(serverAdapter);
                                    // The listener is attached before the selection is set, so the
                                    // first entry reaches onItemSelected and starts playing
                                    // without a tap.
                                    serverSpinner.setOnItemSelectedListener(ChannelDetailActivity.this);
                                    serverSpinner.setSelection(0);
                                } else {
                                    serverErrorText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
                serverExecutor.shutdown();
            }
        } else {
            if (loadRelations) {
                // AsyncTask runs onPreExecute synchronously inside execute on the calling thread,
                // and onPostExecute later on the main thread, which matches the two posts of the
                // executor branch.
                new AsyncTask<Void, Void, List<Channel>>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        if (showProgress) {
                            loadingProgress.setVisibility(View.VISIBLE);
                            relationRecycler.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public List<Channel> doInBackground(Void... voids) {
                        return ChannelLoader.loadRelatedChannels(ChannelDetailActivity.this, channel);
                    }

                    @Override
                    public void onPostExecute(List<Channel> channels) {
                        super.onPostExecute(channels);
                        // Same empty-result handling as the executor branch: an empty list shows
                        // the error layout and the no-data text.
                        if (channels.size() > 0) {
                            loadingProgress.setVisibility(View.GONE);
                            relationRecycler.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);

                            relationChannels = channels;
                            relationAdapter = new AdapterChannelRelation(relationChannels, ChannelDetailActivity.this);
                            relationAdapter.setItemChannelListener(new AdapterChannelRelation.ItemChannelListener() {
                                @Override
                                public void onItemChannelClick(Channel channel) {
                                    Intent intent = new Intent(ChannelDetailActivity.this, ChannelDetailActivity.class);
                                    intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                                    openChannel(intent);
                                }
                            });
                            relationRecycler.setAdapter(relationAdapter);
                        } else {
                            loadingProgress.setVisibility(View.GONE);
                            relationRecycler.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            notifyText.setText(getString(R.string.error_no_data));
                        }
                        swipeContainer.setRefreshing(false);
                    }
                }.execute();
            }

            if (loadServers) {
                new AsyncTask<Void, Void, List<ServerChannel>>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Same pre-load state as the executor branch: the video view is INVISIBLE
                        // and the server progress bar is visible.
                        serverProgressBar.setVisibility(View.VISIBLE);
                        loadingRateText.setVisibility(View.GONE);
                        loadingPercentText.setVisibility(View.GONE);
                        videoView.setVisibility(View.INVISIBLE);
                        serverErrorText.setVisibility(View.GONE);
                    }

                    @Override
                    public List<ServerChannel> doInBackground(Void... voids) {
                        return ChannelLoader.loadServerChannels(ChannelDetailActivity.this, channel);
                    }

                    @Override
                    public void onPostExecute(List<ServerChannel> data) {
                        super.onPostExecute(data);
                        serverProgressBar.setVisibility(View.GONE);
                        loadingRateText.setVisibility(View.GONE);
                        loadingPercentText.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        serverErrorText.setVisibility(View.GONE);

                        if (data.size() > 0) {
                            serverChannels = data;
                            serverAdapter = new ServerChannelAdapter(ChannelDetailActivity.this, -1, serverChannels);
                            serverSpinner.setAdapter(serverAdapter);
                            serverSpinner.setOnItemSelectedListener(ChannelDetailActivity.this);
                            serverSpinner.setSelection(0);
                        } else {
                            serverErrorText.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();
            }
        }
    }

    public final void initViews() {
        // Each view used by loadData callbacks is looked up before loadData runs, because in the
        // AsyncTask branch onPreExecute touches them during the call itself.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is turned off and the channel title goes on the toolbar, so the
        // toolbar shows the channel name.
        if (toolbar != null) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setTitle(channel.getTitle());
        }

        videoView = findViewById(R.id.video_view);
        // Both player views contain a view with the exo_fullscreen_icon id. Searching inside each
        // player view finds two different buttons, one to enter fullscreen and one to leave it.
        fullscreenButton = videoView.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        fullscreenButton.setOnClickListener(this);

        videoViewFullscreen = findViewById(R.id.video_view_fullscreen);
        closeFullscreenButton = videoViewFullscreen.findViewById(R.id.exo_fullscreen_icon);
        closeFullscreenButton.setImageResource(R.drawable.ic_close_fullscreen);
        closeFullscreenButton.setOnClickListener(this);

        webView = findViewById(R.id.web_view_video);
        videoContentLayout = findViewById(R.id.layout_content_video);
        reloadButton = findViewById(R.id.img_reload);
        reloadButton.setOnClickListener(this);
        serverSpinner = findViewById(R.id.spinner_server);
        relationRecycler = findViewById(R.id.rv_relation_channels);
        errorLayout = findViewById(R.id.layout_error);
        notifyText = findViewById(R.id.tv_notify);
        tryAgainButton = findViewById(R.id.btn_try_again);
        swipeContainer = findViewById(R.id.swipeContainer);
        tryAgainButton.setOnClickListener(this);
        loadingProgress = findViewById(R.id.progress_loading);
        notifyLayout = findViewById(R.id.layout_notify);
        loadingRateText = findViewById(R.id.tv_rate_loading);
        loadingPercentText = findViewById(R.id.tv_percent_loading);
        serverProgressBar = findViewById(R.id.progress_loading_server);
        serverErrorText = findViewById(R.id.tv_msg_channel_error);

        //Set layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        relationRecycler.setLayoutManager(layoutManager);

        // The first load fetches everything and shows progress. The swipe listener below refreshes
        // only the related grid and skips the progress bar, since the swipe indicator already
        // shows activity.
        loadData(true, true, true);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false, true, false);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    public final void setupAdBanner() {
        adLayout = findViewById(R.id.layout_ads);
        // The container is emptied first so that calling this again replaces the banner instead of
        // adding a second one.
        adLayout.removeAllViews();

        bannerAdView = new AdView(this);
        // The banner is added to the layout before its load request, so the ad has a place to
        // render when it arrives.
        bannerAdView.setAdUnitId(AdConfig.getBannerAdUnitId(0));
        bannerAdView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adLayout.addView(bannerAdView);
        bannerAdView.loadAd(adRequest);
    }

    public final void loadInterstitialAd() {
        // Loading is asynchronous: the field gets the ad on success and null on failure. Until a
        // callback runs, openChannel sees whatever value the field held before.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                AdConfig.getInterstitialAdUnitId(channel.getId()),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("Load Full Ad Error", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public final void openChannel(Intent intent) {
        // There are three paths. With a loaded ad that adManager allows, navigation waits until
        // the ad is dismissed or fails to show. With a loaded ad that is not allowed, navigation
        // is immediate. With no ad, a load starts and navigation is immediate. Each path ends with
        // finish, so the new detail screen replaces this one instead of stacking.
        if (interstitialAd != null) {
            if (adManager.canShowInterstitial()) {
                interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // A shown interstitial cannot be shown again, so the field is
                                // cleared and a new load is requested before leaving.
                                interstitialAd = null;
                                loadInterstitialAd();
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                interstitialAd.show(ChannelDetailActivity.this);
            } else {
                startActivity(intent);
                finish();
            }
        } else {
            loadInterstitialAd();
            startActivity(intent);
            finish();
        }
    }

    /**
     * Playback resumes only if a player exists; web pages are not affected.
     */
    public final void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public final void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    //Web player client
    public class ChannelWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Each call first drops the current player, then takes one of two paths. A web entry shows the
     * WebView and loads its link directly. A stream entry blanks the WebView, resolves the stream
     * URL in the background, and builds a player on the main thread.
     */
    public final void playServerChannel(final ServerChannel serverChannel) {

        releasePlayer();

        // Web path: the video view is hidden and the WebView is shown with JavaScript enabled,
        // since the page has to run its own player.
        if (serverChannel.isWeb()) {
            serverProgressBar.setVisibility(View.GONE);
            loadingRateText.setVisibility(View.GONE);
            loadingPercentText.setVisibility(View.GONE);
            loadingRateText.setText("");
            loadingPercentText.setText("");
            serverErrorText.setVisibility(View.GONE);

            Messages.show(ChannelDetailActivity.this, getString(R.string.msg_choose_chanel));
            videoView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            webView.setWebViewClient(new ChannelWebViewClient());
            webView.loadUrl(serverChannel.getLink());
            // Set last so onPlayerError, checked after this point, sees that a web entry is
            // active.
            webMode = true;
        } else {
            webMode = false;
            serverProgressBar.setVisibility(View.GONE);
            loadingRateText.setVisibility(View.GONE);
            loadingPercentText.setVisibility(View.GONE);
            loadingRateText.setText("");
            loadingPercentText.setText("");
            serverErrorText.setVisibility(View.GONE);

            videoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Loading a blank page stops any web playback from an earlier web entry before the
            // stream starts.
            webView.loadUrl("about:blank");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (urlExecutor.isShutdown()) {
                    urlExecutor = Executors.newSingleThreadExecutor();
                }
                urlExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String url = ChannelLoader.getStreamUrl(serverChannel);

                        urlHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A screen closed during the lookup builds no player.
                                if (isDestroyed()) {
                                    return;
                                }
                                // When isInvalid is true the next server is tried. For example,
                                // with three entries and entry 0 selected, 0 is less than 2, so
                                // entry 1 is selected, which calls onItemSelected and this method
                                // again. When entry 2 also fails, 2 is not less than 2, so the
                                // error text shows instead.
                                if (ChannelLoader.isInvalid(url)) {
                                    if (serverSpinner.getSelectedItemPosition() < (serverAdapter.getCount() - 1)) {
                                        final int nextPosition = serverSpinner.getSelectedItemPosition() + 1;
                                        serverSpinner.setSelection(nextPosition);
                                    } else {
                                        serverErrorText.setVisibility(View.VISIBLE);
                                        serverProgressBar.setVisibility(View.GONE);
                                        loadingRateText.setVisibility(View.GONE);
                                        loadingPercentText.setVisibility(View.GONE);
                                    }
                                } else {
                                    try {
                                        Messages.show(ChannelDetailActivity.this, getString(R.string.msg_choose_chanel));
                                        try {
                                            // Two lookups can run at once on separate executors
                                            // when the user changes servers quickly. Releasing
                                            // here drops a player that another lookup built
                                            // meanwhile, so only one player is held.
                                            releasePlayer();
                                            player = new ExoPlayer.Builder(ChannelDetailActivity.this).build();
                                            // Player
                                            if (player != null) {
                                                // The shared listener is attached before prepare, so
                                                // buffering, ready and error states from this player
                                                // reach the loading views and the fallback logic.
                                                player.addListener(playerListener);
                                                // The player is bound to the normal view;
                                                // setFullscreen later moves it to the fullscreen
                                                // view when asked.
                                                videoView.setPlayer(player);
                                                videoView.setUseController(true);
                                                final MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
                                                player.setMediaItem(mediaItem);
                                                player.prepare();
                                                player.play();
                                            }

                                        } catch (Exception e) {
                                            // ignored
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Indicators are cleared once playback is requested;
                                    // playerListener shows them again when the player reports
                                    // buffering.
                                    serverProgressBar.setVisibility(View.GONE);
                                    loadingRateText.setVisibility(View.GONE);
                                    loadingPercentText.setVisibility(View.GONE);
                                    loadingRateText.setText("");
                                    loadingPercentText.setText("");
                                    serverErrorText.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                });
                urlExecutor.shutdown();
            } else {
                // The entry is passed as the task parameter and read as servers[0]; everything
                // after the lookup matches the executor branch.
                new AsyncTask<ServerChannel, Void, String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public String doInBackground(ServerChannel... servers) {
                        return ChannelLoader.getStreamUrl(servers[0]);
                    }

                    @Override
                    public void onPostExecute(String url) {
                        super.onPostExecute(url);
                        // onPostExecute can run after the screen has closed, so a destroyed
                        // activity returns before any views or players are touched.
                        if (isDestroyed()) {
                            return;
                        }
                        if (ChannelLoader.isInvalid(url)) {
                            if (serverSpinner.getSelectedItemPosition() < (serverAdapter.getCount() - 1)) {
                                final int nextPosition = serverSpinner.getSelectedItemPosition() + 1;
                                serverSpinner.setSelection(nextPosition);
                            } else {
                                serverErrorText.setVisibility(View.VISIBLE);
                                serverProgressBar.setVisibility(View.GONE);
                                loadingRateText.setVisibility(View.GONE);
                                loadingPercentText.setVisibility(View.GONE);
                            }
                        } else {
                            try {
                                Messages.show(ChannelDetailActivity.this, getString(R.string.msg_choose_chanel));
                                try {
                                    releasePlayer();
                                    player = new ExoPlayer.Builder(ChannelDetailActivity.this).build();
                                    // Player
                                    if (player != null) {
                                        player.addListener(playerListener);
                                        videoView.setPlayer(player);
                                        videoView.setUseController(true);
                                        final MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
                                        player.setMediaItem(mediaItem);
                                        player.prepare();
                                        player.play();
                                    }

                                } catch (Exception e) {
                                    // ignored
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            serverProgressBar.setVisibility(View.GONE);
                            loadingRateText.setVisibility(View.GONE);
                            loadingPercentText.setVisibility(View.GONE);
                            loadingRateText.setText("");
                            loadingPercentText.setText("");
                            serverErrorText.setVisibility(View.GONE);
                        }
                    }
                }.execute(serverChannel);
            }
        }
    }

    public final void releasePlayer() {
        // The listener is removed before release so a stopping player cannot change the loading
        // views or trigger fallback. The field is cleared even when it was already null, so other
        // methods can test it to see whether a player exists.
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
        }
        player = null;
    }

    /**
     * Entering does nothing without a player, so fullscreen cannot be entered in web mode or before
     * a stream has loaded; leaving works with or without one.
     */
    public final void setFullscreen(boolean fullscreen) {
        // Entering hides the system bars in sticky immersive mode, hides the action bar and forces
        // landscape. switchTargetView then moves the existing player's output to the fullscreen
        // view without rebuilding it.
        if (fullscreen) {
            if (player == null) {
                return;
            }

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            getSupportActionBar().hide();

            //Toggle orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            videoView.setVisibility(View.GONE);
            videoViewFullscreen.setVisibility(View.VISIBLE);

            StyledPlayerView.switchTargetView(player, videoView, videoViewFullscreen);
        } else {

            // Leaving restores the bars and the action bar and forces portrait, not the
            // orientation in use before, then moves the output back to the normal view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            getSupportActionBar().show();

            //Toggle orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            videoView.setVisibility(View.VISIBLE);
            videoViewFullscreen.setVisibility(View.GONE);

            StyledPlayerView.switchTargetView(player, videoViewFullscreen, videoView);
        }
    }

    public final void stopPlayer() {
        // stop halts playback but keeps the player, unlike releasePlayer, which also frees it and
        // clears the field.
        if (player != null) {
            player.stop();
            Log.d("Player", "Stop");
        }
    }

    /**
     * One listener instance is shared by every player this screen builds. Buffering shows the
     * progress bar and both loading texts with empty text, ready hides them, and other states
     * leave the views as they are.
     */
    public Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    serverErrorText.setVisibility(View.GONE);
                    serverProgressBar.setVisibility(View.VISIBLE);
                    loadingRateText.setVisibility(View.VISIBLE);
                    loadingPercentText.setVisibility(View.VISIBLE);
                    loadingRateText.setText("");
                    loadingPercentText.setText("");
                    break;
                case Player.STATE_READY:
                    serverErrorText.setVisibility(View.GONE);
                    serverProgressBar.setVisibility(View.GONE);
                    loadingPercentText.setVisibility(View.GONE);
                    loadingRateText.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Uses the same fallback as an invalid URL: move to the next spinner entry, or show
            // the error text on the last one. In web mode the selection is left alone.
            if (!webMode) {
                if (serverSpinner.getSelectedItemPosition() < (serverAdapter.getCount() - 1)) {
                    final int nextPosition = serverSpinner.getSelectedItemPosition() + 1;
                    serverSpinner.setSelection(nextPosition);
                } else {
                    serverErrorText.setVisibility(View.VISIBLE);
                    serverProgressBar.setVisibility(View.GONE);
                    loadingRateText.setVisibility(View.GONE);
                    loadingPercentText.setVisibility(View.GONE);
                }
            }
            // The default interface method is still called after the screen's own handling.
            Player.Listener.super.onPlayerError(error);
        }
    };
}
