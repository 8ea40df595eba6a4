/*
 * Plays one YouTube video passed in the launching intent and shows a horizontal gallery of other
 * videos that can replace it without leaving the screen. onCreate reads the video, gets the
 * application's list controller, starts a cache load that answers through the three listener
 * callbacks, and starts player initialization; these finish in either order, so the callbacks and
 * onInitializationSuccess each check whether the other's object already exists. videoToPlay is the
 * shared state: title, sharing, the gallery adapter and the player all read it, and a gallery
 * click replaces it. Ad bar visibility depends on adLoaded and the screen orientation.
 */
package com.sellara.videosengracadoswhatsapptopbr.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sellara.standardlibrary.util.PackageUtil;
import br.com.sellara.standardlibrary.util.ScreenUtil;
import br.com.sellara.standardlibrary.views.activities.SellaraBaseActivity;

import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.controllers.RevenueController;
import com.sellara.videosengracadoswhatsapptopbr.controllers.VideosListController;
import com.sellara.videosengracadoswhatsapptopbr.models.analytics.AnalyticsEvents;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportListener;
import com.sellara.videosengracadoswhatsapptopbr.views.customs.VideosShortcutGalleryAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.concurrent.LinkedBlockingQueue;

import org.lucasr.twowayview.TwoWayView;

public class VideoPlayerActivity extends SellaraBaseActivity implements VideosImportListener, YouTubePlayer.OnInitializedListener {

    private YouTubePlayerSupportFragment youTubePlayerFragment;
    private RevenueController revenueController;

    /**
     * Null until onInitializationSuccess stores it, so playVideo and gallery clicks do nothing
     * before the player is ready.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Replaced on each gallery click; every later callback reads the current value.
     */
    private Video videoToPlay;
    /**
     * Set true only by the ad listener in onResume and never reset in this class.
     */
    private boolean adLoaded;

    /**
     * Key under which the launching intent must put a Serializable Video; onCreate reads it
     * directly.
     */
    public static final String VIDEO_TO_PLAY_EXTRA                          = "VIDEO_TO_PLAY_EXTRA";
    /**
     * Request code handed to the YouTube recovery dialog so onActivityResult can recognise its
     * result and retry initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST                        = 1;

    private VideosListController controller;

    private TextView shortcutGalleryTitle;
    private TwoWayView videoShortcutGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        findComponentsXML();

        VideosFunnyShareApplication app             = (VideosFunnyShareApplication) getApplication();
        // Must run before initializeActionBar and initializeViews, since setTitle and the gallery
        // adapters read videoToPlay.
        videoToPlay                         = (Video) getIntent().getExtras().getSerializable(VIDEO_TO_PLAY_EXTRA);
        controller                          = app.getVideosListController();
        revenueController                   = new RevenueController(this);
        
        initializeActionBar();
        initializeViews();
        // Player initialization is asynchronous and reports to onInitializationSuccess or
        // onInitializationFailure.
        initializePlayer();
    }

    @Override
    protected void addListeners() {
    }

    protected void initializeActionBar() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video, menu);

        // The same WhatsApp check in onVideoShare picks the share target, so the icon always
        // matches the action.
        if(PackageUtil.isWhatsAppInstalled(this))
            menu.getItem(0).setIcon(R.drawable.wapp_icon);
        else
            menu.getItem(0).setIcon(R.drawable.share_icon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            onVideoShare();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller belongs to the application and outlives this activity; unregistering
        // stops its callbacks from reaching a destroyed activity.
        controller.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is set up again on each resume; the bar becomes visible only when onAdLoaded
        // fires.
        initializeAdsense(R.id.admob_bar, new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                VideoPlayerActivity.this.setAdsenseVisibility(R.id.admob_bar, View.VISIBLE);
            }

        }, false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the landscape or portrait layout rule after a rotation.
        onScreenOrientationChanged();
    }

    private void findComponentsXML(){
        youTubePlayerFragment                               =  (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        videoShortcutGallery                                =  (TwoWayView) findViewById(R.id.videos_shortcut_gallery);
        shortcutGalleryTitle                                = (TextView) findViewById(R.id.shortcut_gallery_title);
    }

    public void onVideoShare(){
        // The first argument to shareData depends on whether WhatsApp is installed.
        if(PackageUtil.isWhatsAppInstalled(this)) shareData(0, videoToPlay);
        else shareData(5, videoToPlay);

        revenueController.increment();
        // A share adds 5 to the encouraging counter, while a gallery click adds 1.
        encouraging.increment(this, 5);
    }

    private void initializeViews() {
        setTitle();
        videoShortcutGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is resolved through the adapter to get the Video to play.
                onShortcutGalleryItemClicked((Video) videoShortcutGallery.getAdapter().getItem(position));
            }
        });

        // The cache result arrives in videosLoadedFromCache, which installs a fresh adapter.
        controller.loadVideosFromCache(this);
    }

    @Override
    public void videosBlockLoadedFromWeb(final LinkedBlockingQueue<Video> newLoadedVideos, boolean itsLastLoad) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A web block can arrive before any adapter exists, so an empty one is created
                // first; a first block of 10 videos then leaves the gallery holding those 10.
                if (videoShortcutGallery.getAdapter() == null) {
                    videoShortcutGallery.setAdapter(new VideosShortcutGalleryAdapter(VideoPlayerActivity.this, videoToPlay.getVideoId()));
                }

                VideosShortcutGalleryAdapter adapter = ((VideosShortcutGalleryAdapter) videoShortcutGallery.getAdapter());
                adapter.addAll(newLoadedVideos);
                adapter.notifyDataSetChanged();
            }});

    }

    @Override
    public void videosLoadedFromCache(final LinkedBlockingQueue<Video> newLoadedVideos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole adapter with the cached list plus the current video's id,
                // dropping any blocks appended earlier.
                videoShortcutGallery.setAdapter(new VideosShortcutGalleryAdapter(VideoPlayerActivity.this, newLoadedVideos, videoToPlay.getVideoId()));
            }});
    }

    @Override
    public void videosUpdatedFromWeb(final LinkedBlockingQueue<Video> freshVideosList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same replacement as the cache callback, using the refreshed list from the web.
                videoShortcutGallery.setAdapter(new VideosShortcutGalleryAdapter(VideoPlayerActivity.this, freshVideosList, videoToPlay.getVideoId()));
            }});
    }

    private void initializePlayer() {
        youTubePlayerFragment.initialize(getString(R.string.apikey_youtube), this);
    }

    private void onScreenOrientationChanged(){
        // Landscape hides the ad bar and the gallery so the player gets the screen. Portrait shows
        // both again, the ad bar only once an ad has loaded.
        if (ScreenUtil.isLandscape(this)){
            setAdsenseVisibility(R.id.admob_bar, View.GONE);
            videoShortcutGallery.setVisibility(View.GONE);
        }else{
            if (adLoaded) setAdsenseVisibility(R.id.admob_bar, View.VISIBLE);
            videoShortcutGallery.setVisibility(View.VISIBLE);
        }
    }

    private void onShortcutGalleryItemClicked(Video video){
        // Clicks before the player exists are ignored.
        if(youTubePlayer == null) return;

        try {
            youTubePlayer.pause();
            // Runs before videoToPlay is reassigned because it needs both the new and the previous
            // video.
            updateVideoViewPlayingFlag(video, videoToPlay);

            videoToPlay = video;
            unsetVideoNewFlag(videoToPlay);
            super.analytics.sendEvent(AnalyticsEvents.video_play.fillAction(videoToPlay.getVideoId()));
            encouraging.increment(this, 1);
            setTitle();
            playVideo();

        }catch(IllegalStateException e){
            // The player threw IllegalStateException, so it is initialized again;
            // onInitializationSuccess then plays videoToPlay unless the player reports a restore.
            initializePlayer();
        }
    }

    protected void setTitle(){
        // A non-empty note takes priority over the video title.
        if(videoToPlay.getNote() != null && !videoToPlay.getNote().equals(""))
            setTitle(videoToPlay.getNote());
        else
            setTitle(videoToPlay.getTitle());
    }

    protected void playVideo(){
        if(youTubePlayer != null) {
            // loadVideo starts loading the current id and play starts playback.
            youTubePlayer.loadVideo(videoToPlay.getVideoId());
            youTubePlayer.play();
        }
    }

    private void updateVideoViewPlayingFlag(Video videoToPlay, Video videoToStop){
        VideosShortcutGalleryAdapter adapter = (VideosShortcutGalleryAdapter)videoShortcutGallery.getAdapter();

        int videoIndex          = adapter.indexOf(videoToPlay);
        // getChildAt takes an index among visible rows, so the adapter position is offset by the
        // first visible position: position 7 with first visible 5 gives child 2. Off-screen
        // positions, and indexOf results of -1, give null.
        View videoView          = videoShortcutGallery.getChildAt(videoIndex - videoShortcutGallery.getFirstVisiblePosition());

        videoIndex              = adapter.indexOf(videoToStop);
        View videoToStopView    = videoShortcutGallery.getChildAt(videoIndex - videoShortcutGallery.getFirstVisiblePosition());

        // The highlight changes only when the new video's row is on screen; the previous row's
        // view may be null.
        if (videoView != null)
            adapter.setPlaying(videoView, videoToStopView);
    }

    private void unsetVideoNewFlag(Video video){
        // The flag is cleared in the controller, saved to the cache, then removed from the visible
        // row.
        controller.setVideoNewFlag(video, false);
        controller.updateCachedVideo(video);
        updateVideoNewFlagView(video);
    }

    private void updateVideoNewFlagView(Video video){
        VideosShortcutGalleryAdapter adapter = (VideosShortcutGalleryAdapter)videoShortcutGallery.getAdapter();
        int index                   = adapter.indexOf(video);
        // Uses the same visible-row offset as updateVideoViewPlayingFlag; a row scrolled out of
        // view yields null and is skipped.
        View videoView              = videoShortcutGallery.getChildAt(index - videoShortcutGallery.getFirstVisiblePosition());

        if (videoView != null)
            adapter.hideVideoNewFlag(videoView);
    }

    @Override
    protected void initializeEncouragins(){
        // Registers the rate, share-app and friendly prompts with the base activity, each with its
        // own strings and numeric arguments.
        addRateEncouraging(R.string.videos_rate_encouraging_message, R.string.videos_rate_encouraging_call_to_action, R.string.videos_rate_encouraging_vote, R.string.videos_rate_encouraging_cancel, 30);
        addShareEncouraging(R.drawable.default_icon_share, R.string.default_share_app_encouraging_title, R.string.default_share_app_encouraging_message, R.string.default_share_app_encouraging_call_to_action, R.string.default_share_app_encouraging_ok, R.string.default_share_app_encouraging_cancel, 90);
        addFriendlyEncouraging(2, 210);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        // Kept so gallery clicks and playVideo can drive the same player.
        youTubePlayer = player;

        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

            @Override
            public void onVideoEnded() {
                // When a video ends, the revenue controller is asked for an interstitial with
                // argument 3.
                if(revenueController != null) revenueController.showInterstitial(3);
            }

            @Override
            public void onVideoStarted() {
                // Each started video is counted by the revenue controller, as shares are.
                if(revenueController != null) revenueController.increment();
            }

            @Override
            public void onAdStarted() {}

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {}

            @Override
            public void onLoaded(String videoId) {}

            @Override
            public void onLoading() {}
        });

        // The current video's position is used to scroll the gallery to it, when the cache or web
        // callback has already set the gallery adapter.
        VideosShortcutGalleryAdapter adapter = (VideosShortcutGalleryAdapter)videoShortcutGallery.getAdapter();
        // The gallery is scrolled to the current video only if a cache or web callback has already
        // set its adapter.
        if (adapter != null)
            videoShortcutGallery.setSelection(adapter.indexOf(videoToPlay));
        // Title and gallery become visible only once the player is ready.
        shortcutGalleryTitle.setVisibility(View.VISIBLE);
        videoShortcutGallery.setVisibility(View.VISIBLE);

        // When wasRestored is true the player keeps its own restored state, so playVideo is
        // skipped to avoid restarting it.
        if (!wasRestored)
            playVideo();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        // Recoverable errors show the YouTube error dialog, whose result comes back to
        // onActivityResult.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();

        } else {
            // Other errors show a long toast with the error name inserted into the message string.
            String errorMessage = String.format(
                    getString(R.string.youtube_player_error), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Initialization is retried whatever the result code is.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            youTubePlayerFragment.initialize(getString(R.string.apikey_youtube), this);
        }
    }
}
