/*
 * Shows the video grid and listens to the shared VideosListController, which delivers cached
 * videos, web blocks and full web updates through the VideosImportListener callbacks. Cached
 * videos and web blocks are appended to the current adapter, while a full update replaces the
 * adapter; each of these paths hides the loading overlay. Plays and shares feed the inherited
 * encouraging counter, and the WhatsApp installation listener swaps the share icon that the rows
 * use.
 */
package com.sellara.videosengracadoswhatsapptopbr.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import br.com.sellara.standardlibrary.util.PackageUtil;
import br.com.sellara.standardlibrary.views.activities.IWappInstallationListener;
import br.com.sellara.standardlibrary.views.activities.SellaraBaseActivity;
import br.com.sellara.standardlibrary.views.customs.LoadingViewManager;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.controllers.RevenueController;
import com.sellara.videosengracadoswhatsapptopbr.controllers.VideosListController;
import com.sellara.videosengracadoswhatsapptopbr.models.analytics.AnalyticsEvents;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportListener;
import com.sellara.videosengracadoswhatsapptopbr.service.NotificationService;
import com.sellara.videosengracadoswhatsapptopbr.views.customs.OnActionsVideoListener;
import com.sellara.videosengracadoswhatsapptopbr.views.customs.VideosListAdapter;
import com.google.android.gms.ads.AdListener;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Launcher screen: the grid of the playlist's videos, from the cache first, then from the web.
 */
public class VideosListActivity extends SellaraBaseActivity implements VideosImportListener, OnActionsVideoListener, IWappInstallationListener {

    /**
     * Taken from the application, so it outlives this activity; onDestroy unregisters this
     * listener from it.
     */
    private VideosListController controller;
    private RevenueController revenueController;

    private GridView videosGrid;
    private VideosListAdapter adapter;
    private LoadingViewManager loadingViewManager;
    /**
     * Kept here so that a replacement adapter built by setVideos starts with the current icon.
     */
    private boolean isWappIcon = false;
    /**
     * Makes the first-block event fire only once per activity instance.
     */
    private boolean firstBlockLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_list);

        controller          = ((VideosFunnyShareApplication) getApplication()).getVideosListController();
        revenueController   = new RevenueController(this);
        videosGrid          = (GridView) findViewById(R.id.videos_grid);
        videosGrid.setColumnWidth(VideosListAdapter.getColumnWidth(this));
        // An empty adapter is set before loading starts, because onResume and every callback use
        // adapter without a null check.
        setVideos(null);

        loadingViewManager = new LoadingViewManager(this, (ViewGroup) findViewById(R.id.videos_list_container), R.string.videos_loading);
        loadingViewManager.show();

        // analytics is inherited and may be null; every use below checks it.
        if (getIntent().getBooleanExtra(NotificationService.EXTRA_FROM_NOTIFICATION, false) && analytics != null)
            analytics.sendEvent(AnalyticsEvents.notification_new_videos_come_back);

        // Must come last, because the callbacks use the adapter and loadingViewManager, and both
        // are set above.
        controller.loadVideosFromCachePlusNet(this);
    }

    @Override
    protected void addListeners() {
        addWappInstallationListener(this);
    }

    @Override
    protected void initializeEncouragins() {
        // The thresholds rise from 30 to 90 to 210; a play adds 1 and a share adds 5 to the shared
        // count, so six shares equal thirty plays.
        addRateEncouraging(R.string.videos_rate_encouraging_message, R.string.videos_rate_encouraging_call_to_action, R.string.videos_rate_encouraging_vote, R.string.videos_rate_encouraging_cancel, 30);
        addShareEncouraging(R.drawable.default_icon_share, R.string.default_share_app_encouraging_title, R.string.default_share_app_encouraging_message, R.string.default_share_app_encouraging_call_to_action, R.string.default_share_app_encouraging_ok, R.string.default_share_app_encouraging_cancel, 90);
        addFriendlyEncouraging(2, 210);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after a play has cleared a video's new flag.
        adapter.notifyDataSetChanged();
        // The banner stays hidden until an ad has loaded.
        initializeAdsense(R.id.admob_bar, new AdListener() {
            @Override
            public void onAdLoaded() {
                setAdsenseVisibility(R.id.admob_bar, View.VISIBLE);
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.unregisterListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column width is recomputed for the new configuration, and then the adapter adjusts
        // its rows.
        videosGrid.setColumnWidth(VideosListAdapter.getColumnWidth(this));
        adapter.updateLayout(this);
    }

    /**
     * Replaces the grid's adapter; a new adapter also inflates its rows with the current share icon.
     */
    private void setVideos(LinkedBlockingQueue<Video> videos) {
        // Discards the old adapter along with any videos it held.
        adapter = new VideosListAdapter(this, videos);
        adapter.setIsWappIcon(isWappIcon);
        adapter.setActionsVideoListener(this);
        videosGrid.setAdapter(adapter);
    }

    private void addVideos(LinkedBlockingQueue<Video> videos) {
        adapter.addAll(videos);
        adapter.notifyDataSetChanged();
        // Runs for each cache result and each web block, so the overlay goes away as soon as the
        // first of them arrives.
        loadingViewManager.hide();
    }

    @Override
    public void videosLoadedFromCache(final LinkedBlockingQueue<Video> cachedVideos) {
        // The callbacks may come from a loading thread, and views can only be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addVideos(cachedVideos);
            }
        });
    }

    @Override
    public void videosBlockLoadedFromWeb(final LinkedBlockingQueue<Video> blockVideos, final boolean isLastBlock) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addVideos(blockVideos);
                if (analytics != null) {
                    // When the load has only one block, both events are sent in the same run.
                    if (!firstBlockLoaded) analytics.sendEvent(AnalyticsEvents.videos_loading_first_block);
                    if (isLastBlock) analytics.sendEvent(AnalyticsEvents.videos_loading_complete);
                }
                // Set outside the analytics check, so the flag tracks blocks received, not events
                // sent.
                firstBlockLoaded = true;
            }
        });
    }

    @Override
    public void videosUpdatedFromWeb(final LinkedBlockingQueue<Video> updatedVideos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces instead of appending, so the web list supersedes any cached videos
                // already shown.
                setVideos(updatedVideos);
                loadingViewManager.hide();
            }
        });
    }

    @Override
    public void onVideoPlay(Video video) {
        // Cleared before the redraw, so the row drops its new marker at once.
        controller.setVideoNewFlag(video, false);
        adapter.notifyDataSetChanged();
        if (analytics != null) analytics.sendEvent(AnalyticsEvents.video_play.fillAction(video.getVideoId()));
        encouraging.increment(this, 1);

        startActivity(new Intent(this, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_TO_PLAY_EXTRA, video));
    }

    @Override
    public void onVideoShare(Video video) {
        // The ids are QuickSharing's: 0 targets WhatsApp directly, and 5 opens the system chooser
        // when WhatsApp is absent.
        if (PackageUtil.isWhatsAppInstalled(this)) shareData(0, video);
        else shareData(5, video);

        revenueController.increment();
        encouraging.increment(this, 5);
    }

    @Override
    public void onChangeWappInstallationStatus(boolean isWhatsAppInstalled) {
        isWappIcon = isWhatsAppInstalled;
        adapter.setIsWappIcon(isWhatsAppInstalled);
        // Rows keep the icon they were inflated with, so the grid inflates them again.
        videosGrid.setAdapter(adapter);
    }
}
