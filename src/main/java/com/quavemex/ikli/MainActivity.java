/*
 * Shows a grid of channels fetched through ChannelLoader, with a banner ad, an interstitial shown
 * before a channel's detail screen opens, and dialogs for notify channels, app updates and a bonus
 * app. onCreate sets up prefs and ads, then setupViews binds the views, starts loadData and
 * fetches the bonus app. Each fetch runs off the main thread and hands its result back on the main
 * thread. Above Android Q this uses a single-thread executor plus a main-looper Handler; on older
 * versions it uses an AsyncTask whose onPostExecute runs on the UI thread. The fetches share the
 * fields channels, notifyChannels, notifyShown and mInterstitialAd, and each executor is replaced
 * after it has been shut down.
 */
package com.quavemex.ikli;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quavemex.ikli.models.AppUpdate;
import com.quavemex.ikli.models.BonusApp;
import com.quavemex.ikli.models.Channel;
import com.quavemex.ikli.models.ChannelInterface;
import com.quavemex.ikli.models.NotifyChannel;
import com.quavemex.ikli.views.AdapterChannel;
import com.quavemex.ikli.views.DialogBonusApp;
import com.quavemex.ikli.views.DialogNotify;
import com.quavemex.ikli.views.DialogUpdateApp;
import com.quavemex.ikli.views.RateDialog;

import ads.AdConfig;

import data.AppPrefs;
import data.ChannelLoader;

import logging.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the click listener of the try-again button, so onClick receives taps from
 * that button.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    public ActionBar actionBar;
    public RecyclerView recyclerView;
    public AdapterChannel adapter;
    public LinearLayout errorLayout;
    public TextView notifyText;
    public Button tryAgainButton;
    public ProgressBar loadingBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the most recently created notify dialog; showNotifyDialog replaces it each time it
     * builds one.
     */
    public DialogNotify notifyDialog;
    /**
     * Stays null until the notify-channel fetch in loadData completes; showNotifyDialog returns
     * early while it is null or empty.
     */
    public List<NotifyChannel> notifyChannels;
    public AppPrefs prefs;
    public LinearLayout adLayout;
    public AdView bannerAd;

    /**
     * Replaced by whatever list setupChannelList receives, so it always matches the adapter's
     * current data.
     */
    public List<ChannelInterface> channels = new ArrayList<>();

    /**
     * Tries the store app's market URI first; if no activity can handle it, startActivity throws
     * ActivityNotFoundException and the web store page is opened instead.
     */
    public final void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }


    }

    /**
     * Builds a fresh banner for ad unit index 0 and places it in layout_ads; removing the old
     * children first keeps repeated calls from stacking banners.
     */
    public final void setupBannerAd() {
        adLayout = (LinearLayout) findViewById(R.id.layout_ads);
        adLayout.removeAllViews();
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(AdConfig.getBannerAdUnitId(0));
        bannerAd.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();


        // The banner is attached to the layout before loadAd, so it already has a parent when the
        // request completes.
        adLayout.addView(bannerAd);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Starts three independent fetches: the channel list, the notify channels and an app-update
     * record. Above Q each runs on its own executor. On Q and older, each runs in an AsyncTask.
     */
    public final void loadData() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Log.d("Load Data", "TYPE NEW");
            // Each executor is shut down right after its task is submitted. The queued task still
            // runs, but later submissions would be rejected, so a fresh executor is created
            // whenever a previous call left it shut down.
            if (loadExecutor.isShutdown()) {
                loadExecutor = Executors.newSingleThreadExecutor();
            }

            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // View changes are posted to the main looper because this Runnable runs on the
                    // executor thread and views may only be touched on the UI thread.
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(ProgressBar.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(LinearLayout.GONE);
                        }
                    });
                    // ChannelLoader.init runs here before getChannels. loadChannels skips it, so
                    // the swipe refresh relies on an earlier loadData having done the
                    // initialisation.
                    ChannelLoader.init(MainActivity.this);
                    List<ChannelInterface> loadedChannels = ChannelLoader.getChannels(MainActivity.this);
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list hides both the spinner and the grid and shows the
                            // error layout with error_no_data. Any other size shows the grid and
                            // rebuilds the adapter.
                            if (loadedChannels.size() > 0) {

                                loadingBar.setVisibility(ProgressBar.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                errorLayout.setVisibility(View.GONE);
                                setupChannelList(loadedChannels);

                            } else {
                                loadingBar.setVisibility(ProgressBar.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                notifyText.setText(getString(R.string.error_no_data));
                            }
                            // The refresh spinner is cleared in both outcomes, so a
                            // pull-to-refresh never stays spinning after a result arrives.
                            swipeRefresh.setRefreshing(false);

                        }
                    });


                }
            });
            loadExecutor.shutdown();

            // The notify and update fetches use separate executors, so the three fetches run in
            // parallel and may finish in any order.
            if (notifyExecutor.isShutdown()) {
                notifyExecutor = Executors.newSingleThreadExecutor();
            }
            notifyExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    List<NotifyChannel> loadedNotifyChannels = ChannelLoader.getNotifyChannels();
                    notifyHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is stored before showNotifyDialog is called. An earlier
                            // onResume call found it null and showed nothing, so this call is the
                            // one that can show the dialog.
                            notifyChannels = loadedNotifyChannels;
                            showNotifyDialog();
                        }
                    });


                }
            });
            notifyExecutor.shutdown();
            if (updateExecutor.isShutdown()) {
                updateExecutor = Executors.newSingleThreadExecutor();
            }

            updateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppUpdate appUpdate = ChannelLoader.getAppUpdate(MainActivity.this);

                    updateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null record means no update dialog. Otherwise the download link
                            // decides whether the installed version code is checked before the
                            // dialog is shown.
                            if (appUpdate != null) {
                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    DialogUpdateApp dua;
                                    // A link equal to this package name means an update of this
                                    // app. The dialog appears only when the remote version code is
                                    // higher; for example, remote 12 against installed 12 returns
                                    // without a dialog.
                                    if (appUpdate.getLinkDownload().equals(getPackageName())) {
                                        if (appUpdate.getVersionCode() <= pInfo.versionCode) {
                                            return;
                                        }

                                        dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                        dua.show();
                                    } else if (appUpdate.getLinkDownload().contains("=")) {
                                        // Takes the text after the first '=' up to the first '&'.
                                        // For example, "x?id=a.b&hl=en" splits on '=' into "x?id",
                                        // "a.b&hl" and "en", and element 1 split on '&' gives
                                        // "a.b". A link ending in '=' leaves a single element, so
                                        // index 1 throws and the catch below swallows it.
                                        String pID = appUpdate.getLinkDownload().split("=")[1].split("&")[0];

                                        if (pID != null) {
                                            if (pID.equals(getPackageName())) {
                                                if (appUpdate.getVersionCode() <= pInfo.versionCode) {
                                                    return;
                                                }

                                                dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                                dua.show();
                                            } else {
                                                dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                                dua.show();
                                            }
                                        } else {
                                            dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                            dua.show();
                                        }
                                    } else {
                                        dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                        dua.show();
                                    }
                                    // Reached only on paths that showed a dialog; the early
                                    // returns above skip it. It stops back or outside taps from
                                    // dismissing the update dialog.
                                    dua.setCancelable(false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    });

                }
            });

            updateExecutor.shutdown();
        } else {
            // AsyncTask.execute runs tasks one at a time on a shared serial background thread. On
            // these versions the channel, notify and update fetches therefore run in sequence
            // instead of in parallel.
            Log.d("Load Data", "TYPE OLD");

            new AsyncTask<Void, Void, List<ChannelInterface>>() {
                @Override
                public List<ChannelInterface> doInBackground(Void... voids) {
                    ChannelLoader.init(MainActivity.this);
                    return ChannelLoader.getChannels(MainActivity.this);
                }

                @Override
                public void onPostExecute(List<ChannelInterface> channelInterfaces) {
                    super.onPostExecute(channelInterfaces);
                    if (channelInterfaces.size() > 0) {

                        loadingBar.setVisibility(ProgressBar.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        setupChannelList(channelInterfaces);

                    } else {
                        loadingBar.setVisibility(ProgressBar.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        notifyText.setText(getString(R.string.error_no_data));
                    }

                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread before doInBackground, so the spinner
                    // appears and the grid and error layout hide before loading starts.
                    loadingBar.setVisibility(ProgressBar.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(LinearLayout.GONE);
                }
            }.execute();
            new AsyncTask<Void, Void, List<NotifyChannel>>() {
                @Override
                public List<NotifyChannel> doInBackground(Void... voids) {
                    return ChannelLoader.getNotifyChannels();
                }

                @Override
                public void onPostExecute(List<NotifyChannel> loadedNotifyChannels) {
                    super.onPostExecute(loadedNotifyChannels);
                    notifyChannels = loadedNotifyChannels;
                    showNotifyDialog();

                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute();

            // Applies the same update-dialog rules as the executor branch, but runs directly on
            // the UI thread in onPostExecute.
            new AsyncTask<Void, Void, AppUpdate>() {
                @Override
                public AppUpdate doInBackground(Void... voids) {

                    return ChannelLoader.getAppUpdate(MainActivity.this);

                }

                @Override
                public void onPostExecute(AppUpdate appUpdate) {
                    super.onPostExecute(appUpdate);
                    if (appUpdate != null) {
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            DialogUpdateApp dua;
                            if (appUpdate.getLinkDownload().equals(getPackageName())) {
                                if (appUpdate.getVersionCode() <= pInfo.versionCode) {
                                    return;
                                }

                                dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                dua.show();
                            } else if (appUpdate.getLinkDownload().contains("=")) {
                                String pID = appUpdate.getLinkDownload().split("=")[1].split("&")[0];

                                if (pID != null) {
                                    if (pID.equals(getPackageName())) {
                                        if (appUpdate.getVersionCode() <= pInfo.versionCode) {
                                            return;
                                        }

                                        dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                        dua.show();
                                    } else {
                                        dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                        dua.show();
                                    }
                                } else {
                                    dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                    dua.show();
                                }
                            } else {
                                dua = new DialogUpdateApp(MainActivity.this, appUpdate);

                                dua.show();
                            }
                            dua.setCancelable(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute();
        }
    }

    /**
     * Binds the toolbar and list views and wires the try-again and swipe listeners. It then starts
     * loadData and a bonus-app fetch, and needs setContentView to have run first.
     */
    public final void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is fetched and its title hidden only when the layout has a toolbar;
        // otherwise actionBar stays null.
        if (toolbar != null) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
        }


        recyclerView = (RecyclerView) findViewById(R.id.rvChannels);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        notifyText = (TextView) findViewById(R.id.tv_notify);
        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        tryAgainButton.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
       // Called only after loadingBar, recyclerView, errorLayout, notifyText and swipeRefresh are
       // bound, because the loading callbacks use all of them.
       loadData();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads only the channel list. The notify and update fetches are not
                // repeated and ChannelLoader.init is not called again.
                loadChannels();
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The bonus app is fetched with the same executor-or-AsyncTask split as loadData, and the
        // dialog is shown only when the fetch returns a non-null record.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (bonusExecutor.isShutdown()) {
                bonusExecutor = Executors.newSingleThreadExecutor();
            }

            bonusExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BonusApp bonusApp = ChannelLoader.getBonusApp(MainActivity.this);

                    bonusHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bonusApp != null) {
                                DialogBonusApp dba = new DialogBonusApp(MainActivity.this, bonusApp);
                                dba.show();
                            }
                        }
                    });

                }
            });

            bonusExecutor.shutdown();
        } else {
            new AsyncTask<Void, Void, BonusApp>() {
                @Override
                public BonusApp doInBackground(Void... voids) {
                    return ChannelLoader.getBonusApp(MainActivity.this);
                }

                @Override
                public void onPostExecute(BonusApp bonusApp) {
                    super.onPostExecute(bonusApp);
                    if (bonusApp != null) {
                        DialogBonusApp dba = new DialogBonusApp(MainActivity.this, bonusApp);
                        dba.show();
                    }
                }
            }.execute();
        }
    }

    public InterstitialAd mInterstitialAd;

    /**
     * Requests an interstitial for ad unit index 0 asynchronously. A successful load replaces
     * mInterstitialAd and a failure clears it, so showAdThenStart sees null until a load has
     * succeeded.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AdConfig.getInterstitialAdUnitId(0), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG AD Main", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Reset to false in onCreate. The notify dialog's checkbox callback sets it, and while it is
     * true showNotifyDialog does nothing.
     */
    public boolean notifyShown = false;
    public ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public Handler loadHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the list, creates a new adapter and lays items out on a 3-column grid where items of
     * view type 0 fill a whole row.
     */
    public final void setupChannelList(List<ChannelInterface> channels) {

        this.channels = channels;
        adapter = new AdapterChannel(channels, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Returning 3 of 3 spans makes a type-0 item take a full row, while other items
                // take one column. For example, types [0,1,1,1,1] give a full-width row, then a
                // row of three, then a row holding one item.
                if (adapter.getItemViewType(position) == 0)
                    return 3;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItemChannelListener(new AdapterChannel.ItemChannelListener() {
            @Override
            public void onItemChannelClick(Channel channel) {
                Intent intent = new Intent(MainActivity.this, ChannelDetailActivity.class);
                intent.putExtra(ChannelDetailActivity.ARG_CHANNEL, channel.toBundle());
                // The channel travels as a Bundle extra under ChannelDetailActivity.ARG_CHANNEL.
                // The screen opens only after any loaded interstitial closes.
                showAdThenStart(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Every choice finishes the activity. "Not now" records a later reminder, while rating or
     * declining marks rating as done. It needs prefs, which onCreate sets.
     */
    public final void showRateDialog() {

        RateDialog rateDialog = new RateDialog(this);
        rateDialog.setOnActionRate(new RateDialog.OnActionRate() {
            @Override
            public void onNotNow() {
                prefs.setRateLater();

                finish();
            }

            @Override
            public void onRate() {
                prefs.setRateDone(true);
                finish();
            }

            @Override
            public void onNoThanks() {
                prefs.setRateDone(true);
                finish();
            }
        });
        rateDialog.show();
        // Applied after show, so the dialog can only be closed through one of its three actions.
        rateDialog.setCancelable(false);
    }

    public ExecutorService bonusExecutor = Executors.newSingleThreadExecutor();
    public Handler bonusHandler = new Handler(Looper.getMainLooper());

    /**
     * Refresh path used by the swipe gesture. It keeps the current grid visible and the progress
     * bar hidden while loading, since the swipe spinner already shows progress.
     */
    public final void loadChannels() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (loadExecutor.isShutdown()) {
                loadExecutor = Executors.newSingleThreadExecutor();
            }

            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike loadData, this makes the grid visible rather than showing the
                            // progress bar, so existing items stay on screen during the refresh.
                            loadingBar.setVisibility(ProgressBar.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(LinearLayout.GONE);
                        }
                    });
                    List<ChannelInterface> loadedChannels = ChannelLoader.getChannels(MainActivity.this);
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadedChannels.size() > 0) {
                                loadingBar.setVisibility(ProgressBar.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                errorLayout.setVisibility(LinearLayout.GONE);
                                setupChannelList(loadedChannels);
                            } else {
                                loadingBar.setVisibility(ProgressBar.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                notifyText.setText(getString(R.string.error_no_data));
                            }
                            swipeRefresh.setRefreshing(false);

                        }
                    });
                }
            });
            loadExecutor.shutdown();
        } else {
            new AsyncTask<Void, Void, List<ChannelInterface>>() {
                @Override
                public List<ChannelInterface> doInBackground(Void... voids) {
                    return ChannelLoader.getChannels(MainActivity.this);
                }

                @Override
                public void onPostExecute(List<ChannelInterface> channelInterfaces) {
                    super.onPostExecute(channelInterfaces);
                    if (channelInterfaces.size() > 0) {

                        loadingBar.setVisibility(ProgressBar.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        setupChannelList(channelInterfaces);

                    } else {
                        loadingBar.setVisibility(ProgressBar.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        notifyText.setText(getString(R.string.error_no_data));
                    }
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    loadingBar.setVisibility(ProgressBar.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(LinearLayout.GONE);
                }
            }.execute();
        }
    }

    /**
     * Sends the store web link for this package as plain text, with the share string as subject,
     * through ACTION_SEND without a chooser.
     */
    public final void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + this.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Moves the whole task to the background instead of finishing, so the activity and its loaded
     * data stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Only the try-again button triggers work here. It runs the full loadData, so the notify and
     * update dialogs can appear again.
     */
    @Override
    public void onClick(View view) {
        AppLog.logEvent("on click");
        if (view == tryAgainButton) {

            loadData();

        }


    }

    /**
     * setContentView must come before setupViews and setupBannerAd because both look up views.
     * prefs is created first because the rate dialog writes through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPrefs(this);
        // The completion listener is empty, so banner and interstitial requests below are made
        // without waiting for initialisation to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        setContentView(R.layout.activity_main);
        notifyShown = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Prefs are initialised only on the first run, when isInitialized reports false.
        if (!prefs.isInitialized()) {
            prefs.initialize();
        }

        setupViews();
        setupBannerAd();
        loadInterstitialAd();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public boolean interstitialPending = true;

    /**
     * The search item opens SearchChannelActivity. Every item, including search, still passes on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_search) {
            startActivity(new Intent(this, SearchChannelActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the notify dialog on each resume. On the first resume the list is usually still null,
     * so nothing shows until the fetch calls showNotifyDialog itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        showNotifyDialog();
    }

    public ExecutorService notifyExecutor = Executors.newSingleThreadExecutor();
    public Handler notifyHandler = new Handler(Looper.getMainLooper());

    public ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
    public Handler updateHandler = new Handler(Looper.getMainLooper());

    /**
     * Picks one notify channel through ChannelLoader.randomIndex with bounds 0 and size - 1; for
     * example, four entries give bounds 0 and 3. The dialog cannot be cancelled, and its checkbox
     * writes notifyShown so later calls are skipped.
     */
    public void showNotifyDialog() {

        if (!notifyShown) {
            if (notifyChannels == null || notifyChannels.size() <= 0) {
                return;
            }
            NotifyChannel notifyChannel = notifyChannels.get(ChannelLoader.randomIndex(0, notifyChannels.size() - 1));


            notifyDialog = new DialogNotify(this, notifyChannel);
            notifyDialog.setOnCheckShowChangeListener(new DialogNotify.OnCheckShowChangeListener() {
                @Override
                public void onCheckShowChange(boolean status) {
                    notifyShown = status;
                }
            });
            notifyDialog.setCancelable(false);
            notifyDialog.show();

        }

    }

    public String adUnitKey = AdConfig.getInterstitialAdUnitId(0);

    /**
     * When an interstitial is loaded, it is shown and the intent starts only after the ad is
     * dismissed or fails to show. Otherwise the intent starts at once and a new ad is requested
     * for the next click.
     */
    public final void showAdThenStart(Intent intent) {
        if (mInterstitialAd != null) {
            // Cleared when a loaded ad is about to be shown; the field starts as true.
            interstitialPending = false;
            Log.d("TAG", "Show Full Ad");
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    // A shown interstitial cannot be reused, so the reference is dropped and a
                    // replacement is requested before the detail screen opens.
                    mInterstitialAd = null;
                    loadInterstitialAd();
                    MainActivity.this.startActivity(intent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                    // An ad that failed to show is dropped too, and another is loaded.
                    mInterstitialAd = null;
                    loadInterstitialAd();
                    MainActivity.this.startActivity(intent);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("TAG", "The ad was shown.");
                }
            });
            // Showing is asynchronous; the detail screen opens later, from the dismissal or
            // failure callback above.
            mInterstitialAd.show(MainActivity.this);
        } else {
            // No ad is ready, so navigation is not delayed, and a load starts so an ad may be
            // ready for the next channel click.
            loadInterstitialAd();
            startActivity(intent);
        }
    }
}
