/*
 * Runs the video list screen against a served playlist of 23 videos, set up before each test.
 * Tests launch the list through the host, wait on the grid adapter with runUntil, and check
 * results through the adapter, bound rows, a fresh StorageBO over the application, and the
 * recorded analytics hits and service starts. Later-run tests first import and destroy one
 * activity, then change the served playlist or back-date the saved update timestamp before
 * launching again. In that way they control whether the list refreshes from YouTube or shows its
 * cache.
 */
package com.sellara.videosengracadoswhatsapptopbr.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.videosImport.VideosImportBO;
import com.sellara.videosengracadoswhatsapptopbr.views.customs.VideosListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideosListActivityTest {
    /**
     * 25 hours in milliseconds (25 × 60 × 60 × 1000 = 90,000,000); subtracting it from the saved
     * update timestamp puts the last update more than a day back.
     */
    private static final long DAY_AND_HOUR_MILLIS = 25 * 60 * 60 * 1000L;

    @Rule
    public final AppHost host = new AppHost();
    @Before
    public void setUp() throws Exception {
        // Every test starts from these 23 videos; tests that need another playlist rewrite it with
        // AppHost.writePlaylist.
        host.serveYouTube(AppHost.videos(23));
    }

    private ActivityController<VideosListActivity> launchAndImport() throws Exception {
        return host.launchList(23);
    }

    private static GridView grid(ActivityController<VideosListActivity> list) {
        return (GridView) list.get().findViewById(R.id.videos_grid);
    }

    private static List<String> titles(ActivityController<VideosListActivity> list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = grid(list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each entry reads "id title", such as "v01 Video 1", so order and content compare as
            // one string.
            titles.add(((Video) adapter.getItem(i)).getVideoId() + " " + ((Video) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private View row(ActivityController<VideosListActivity> list, int position) {
        GridView grid = grid(list);
        // Binds a fresh row for the position instead of reading a laid-out child, so any position
        // works whatever the scroll; the view returned is not in the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int drawableRes(ImageView view) {
        // Gives the drawable resource the image was created from, so icon checks compare resource
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunImportsThePlaylistBlockByBlockBehindTheLoadingView() throws Exception {
        // installPlayServices comes first; launching without it shows the missing-services dialog
        // instead, as missingPlayServicesShowTheErrorDialog checks.
        ActivityController<VideosListActivity> list = host.installPlayServices().launch(new Intent());
        ViewGroup container = (ViewGroup) list.get().findViewById(R.id.videos_list_container);
        assertNotNull(container.findViewById(R.id.loading_view));
        // Before the looper has run, the loading view is in the container and the grid is empty.
        assertEquals(0, grid(list).getAdapter().getCount());

        // Waiting for all 23 lets every imported block arrive.
        host.runUntil("the import", () -> grid(list).getAdapter().getCount() == 23);

        // The loading view is removed from the container, not only hidden, so the lookup now gives
        // null.
        assertNull(container.findViewById(R.id.loading_view));
        assertEquals("v01 Video 1", titles(list).get(0));
        assertEquals("v23 Video 23", titles(list).get(22));
        VideosFunnyShareApplication app = host.startApp();
        StorageBO storage = new StorageBO(app);
        assertEquals(23, storage.getVideosFromCache().size());
        assertNotNull(storage.getVideoThumbnail(storage.getVideosFromCache().get(0)));
        // The saved ETag must equal the one the import BO reports for the served playlist; the
        // later-run tests depend on this to tell an unchanged playlist.
        assertEquals(app.getVideosListController().getVideosImportBO().getPlaylistETag(AppHost.PLAYLIST),
                storage.getSavedPlaylistEtag());

        List<String> loadingHits = new ArrayList<String>();
        for (String hit : AppHost.analyticsHits()) {
            // Keeps only the action word of each loading hit. The regex replaces the whole hit
            // with the word after "action=", so "{action=first_block, category=videos_loading, …}"
            // becomes "first_block".
            if (hit.contains("category=videos_loading")) loadingHits.add(hit.replaceAll(".*action=(\\w+).*", "$1"));
        }
        assertEquals(Arrays.asList("first_block", "complete"), loadingHits);
        // First run records one service start; updateWaitsForADayAndForAChangedPlaylist expects
        // the count to stay at one when no update is due.
        assertEquals(1, host.startedServices().size());
    }

    /** Runs the import on a thread of its own, its 5 s waits cut short, and tells whether it ended. */
    private static boolean ends(Callable<Boolean> importing) throws Exception {
        FutureTask<Boolean> task = new FutureTask<Boolean>(importing);
        Thread thread = new Thread(task);
        // A daemon thread, so an import that never ends cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Interrupts the worker every 20 ms for up to 500 rounds, about 10 s, to cut its sleeps
        // short, and stops as soon as the task is done.
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            thread.interrupt();
            Thread.sleep(20);
        }
        // Gives false if the import is still running after the rounds; task.get rethrows anything
        // the import threw, wrapped in ExecutionException, which fails the test.
        return task.isDone() && task.get();
    }

    @Test
    public void importEndsWithoutAListenerAndWhenThePlaylistCannotBeListed() throws Exception {
        VideosImportBO importBO = host.startApp().getVideosListController().getVideosImportBO();
        // With no listener the import must still finish and return true.
        assertTrue(ends(() -> importBO.importVideosInPlaylist(AppHost.PLAYLIST, 20, null)));
        // An unknown playlist cannot be listed, yet the import must still end with true, this time
        // with the list controller as listener.
        assertTrue(ends(() -> importBO.importVideosInPlaylist("unknown-playlist", 20, host.startApp().getVideosListController())));
    }

    @Test
    public void laterRunShowsTheCacheAndAfterADayStoresTheChangedPlaylist() throws Exception {
        // Imports once and tears the activity down, so the next launch is a later run that starts
        // from the cache.
        launchAndImport().pause().stop().destroy();
        String[][] videos = AppHost.videos(24);
        videos[1] = new String[] {"v02", "Video 2", "Now with a note"};
        List<String[]> edited = new ArrayList<String[]>(Arrays.asList(videos));
        // The edited playlist has 24 videos, gives v02 a note and drops index 2 (v03), leaving 23
        // entries with v24 new.
        edited.remove(2);
        AppHost.writePlaylist(host.playlist(), edited.toArray(new String[0][]));
        StorageBO storage = new StorageBO(host.startApp());
        // Back-dates the last update by 25 hours so the daily update is due.
        storage.saveUpdateTimestamp(storage.getUpdateVideoTimestamp() - DAY_AND_HOUR_MILLIS);

        ActivityController<VideosListActivity> list = host.launch(new Intent());
        // Waiting for v24 shows that the update reached the screen.
        host.runUntil("the update", () -> titles(list).contains("v24 Video 24"));

        List<String> titles = titles(list);
        assertEquals(23, titles.size());
        // v03 is gone and the remaining videos keep playlist order.
        assertEquals(Arrays.asList("v01 Video 1", "v02 Video 2", "v04 Video 4"), titles.subList(0, 3));
        assertEquals("Now with a note", ((Video) grid(list).getAdapter().getItem(1)).getNote());
        // The cache holds the changed playlist, 23 videos, with the new ETag saved.
        assertEquals(23, storage.getVideosFromCache().size());
        assertEquals(host.startApp().getVideosListController().getVideosImportBO().getPlaylistETag(AppHost.PLAYLIST),
                storage.getSavedPlaylistEtag());
    }

    @Test
    public void updateWaitsForADayAndForAChangedPlaylist() throws Exception {
        launchAndImport().pause().stop().destroy();
        // The playlist changes to five videos, but the last update is recent, so the cached 23
        // must still show.
        AppHost.writePlaylist(host.playlist(), AppHost.videos(5));

        ActivityController<VideosListActivity> list = host.launch(new Intent());
        host.runUntil("the cached list", () -> grid(list).getAdapter().getCount() == 23);
        // Still one service start, so no update ran.
        assertEquals(1, host.startedServices().size());
        list.pause().stop().destroy();

        AppHost.writePlaylist(host.playlist(), AppHost.videos(23));
        StorageBO storage = new StorageBO(host.startApp());
        // The playlist is back to the imported 23, so its ETag matches the saved one, while the
        // timestamp says a day has passed.
        storage.saveUpdateTimestamp(storage.getUpdateVideoTimestamp() - DAY_AND_HOUR_MILLIS);
        ActivityController<VideosListActivity> sameEtag = host.launch(new Intent());
        host.runUntil("the cached list", () -> grid(sameEtag).getAdapter().getCount() == 23);
        // A day has passed but the ETag is unchanged, so again no service is started.
        assertEquals(1, host.startedServices().size());
    }

    @Test
    public void playClearsTheNewMarkerAndOpensThePlayer() throws Exception {
        ActivityController<VideosListActivity> list = launchAndImport();
        // Freshly imported, row 0 shows its new flag.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.video_flag_new).getVisibility());

        row(list, 0).findViewById(R.id.video_play).performClick();

        Intent player = shadowOf(host.startApp()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v01", ((Video) player.getSerializableExtra(VideoPlayerActivity.VIDEO_TO_PLAY_EXTRA)).getVideoId());
        // The last hit names the played video's id as its action.
        assertTrue(AppHost.analyticsHits().get(AppHost.analyticsHits().size() - 1).contains("action=v01, category=video_play"));

        // Pause and stop without destroy, so the list can be restarted with its views after the
        // player.
        list.pause().stop();
        ActivityController<VideoPlayerActivity> played = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        TwoWayView gallery = (TwoWayView) played.get().findViewById(R.id.videos_shortcut_gallery);
        host.runUntil("the gallery", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 23);
        ShadowLooper.idleMainLooper(YouTubePlayerSupportFragment.CONNECTION_MILLIS, TimeUnit.MILLISECONDS);
        // Plays gallery position 2 (v03) from inside the player, so v01 and v03 have now both been
        // played.
        gallery.performItemClick(gallery.getChildAt(2 - gallery.getFirstVisiblePosition()), 2, 2);
        // Follows the order in which Android returns to a previous activity: the player pauses,
        // the list restarts and resumes, then the player stops and is destroyed.
        played.pause();
        list.restart().resume();
        played.stop().destroy();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) {
            View shown = grid(list).getChildAt(i - grid(list).getFirstVisiblePosition());
            // Rows 0 and 2, the two played videos, lose the flag and rows 1 and 3 keep it; these
            // are laid-out children, so this checks what is on screen.
            assertEquals("row " + i, i == 0 || i == 2 ? View.GONE : View.VISIBLE, shown.findViewById(R.id.video_flag_new).getVisibility());
        }
        list.pause().stop().destroy();

        ActivityController<VideosListActivity> again = host.launch(new Intent());
        host.runUntil("the cached list", () -> grid(again).getAdapter().getCount() == 23);
        // A fresh launch reads the cleared flag back from storage.
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.video_flag_new).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.video_flag_new).getVisibility());
    }

    @Test
    public void shareSendsTheShortLinkToWhatsAppWhenInstalledElseToTheChooser() throws Exception {
        ActivityController<VideosListActivity> list = launchAndImport();
        VideosFunnyShareApplication app = host.startApp();

        // WhatsApp is not installed yet, so sharing goes through the system chooser.
        row(list, 0).findViewById(R.id.video_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("youtube.com/watch?v=v01", send.getStringExtra(Intent.EXTRA_TEXT));
        // lastHit asserts the hit's shape and returns it, so this also checks that it is among the
        // recorded hits.
        assertTrue(AppHost.analyticsHits().contains(lastHit("android_chooser", "v01")));
        // Each share counts toward the interstitial trigger: one now, two after the next share.
        assertEquals(1, new StorageBO(app).getInterstitialTriggerCount());
        assertEquals(5, app.getSharedPreferences("app_rater", 0).getLong("count", 0));

        installWhatsApp();
        row(list, 1).findViewById(R.id.video_share).performClick();
        Intent whatsApp = shadowOf(app).getNextStartedActivity();
        // With WhatsApp installed, the share intent targets its package directly instead of a
        // chooser.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("youtube.com/watch?v=v02", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppHost.analyticsHits().contains(lastHit("whatsapp", "v02")));
        assertEquals(2, new StorageBO(app).getInterstitialTriggerCount());
    }

    /**
     * Asserts that the last hit is a share event with the given action and label, ending in the
     * event type and value 1, and passes the hit as the failure message.
     */
    private static String lastHit(String action, String label) {
        String hit = AppHost.lastAnalyticsHit();
        assertTrue(hit, hit.startsWith("{action=" + action + ", category=share_video, label=" + label + ","));
        assertTrue(hit, hit.endsWith("type=event, value=1}"));
        return hit;
    }

    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a bare PackageInfo for com.whatsapp with the shadow package manager makes
        // the package appear installed.
        shadowOf(host.startApp().getPackageManager()).installPackage(whatsApp);
    }

    @Test
    public void shareIconsAndDimensionFollowWhatsAppPresence() throws Exception {
        ActivityController<VideosListActivity> list = launchAndImport();
        assertEquals(R.drawable.share_button_custom, drawableRes((ImageButton) row(list, 0).findViewById(R.id.video_share)));
        // Without WhatsApp, a hit carries dimension1=Others.
        assertTrue(AppHost.analyticsHits().stream().anyMatch(hit -> hit.startsWith("{dimension1=Others")));

        installWhatsApp();
        // Pause and resume make the activity check again, after which the row icon and the last
        // hit reflect WhatsApp.
        list.pause().resume();

        assertEquals(R.drawable.wapp_button_custom, drawableRes((ImageButton) row(list, 0).findViewById(R.id.video_share)));
        assertTrue(AppHost.analyticsHits().get(AppHost.analyticsHits().size() - 1).startsWith("{dimension1=WhatsApp"));
    }

    @Test
    public void bannerShowsOnceLoaded() throws Exception {
        ActivityController<VideosListActivity> list = launchAndImport();
        // The AdView stub reports onAdLoaded on a later looper turn, and the bar shows once that
        // has run.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.admob_bar).getVisibility());
    }

    @Test
    public void missingPlayServicesShowTheErrorDialog() throws Exception {
        host.launch(new Intent());
        // Without installPlayServices the launch shows an alert whose message mentions "missing".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("missing"));
    }

    @Test
    public void rotationRecomputesTheColumnWidth() throws Exception {
        ActivityController<VideosListActivity> list = launchAndImport();
        int portraitWidth = grid(list).getRequestedColumnWidth();
        // Scrolls away from the top so the top rows have to be shown again after the rotation.
        grid(list).setSelection(20);
        ShadowLooper.idleMainLooper();

        RuntimeEnvironment.setQualifiers("+land");
        list.configurationChange(list.get().getResources().getConfiguration());
        grid(list).setSelection(0);
        ShadowLooper.idleMainLooper();

        // The adapter computes the width for the activity's new landscape configuration.
        int landscapeWidth = VideosListAdapter.getColumnWidth(list.get());
        assertNotEquals(portraitWidth, landscapeWidth);
        assertEquals(landscapeWidth, grid(list).getRequestedColumnWidth());
        // A freshly bound row takes the new width as well.
        assertEquals(landscapeWidth, row(list, 0).findViewById(R.id.video_thumbnail).getLayoutParams().width);
        // The rows scrolled back into view were bound to the same videos before the rotation.
        assertEquals(landscapeWidth, grid(list).getChildAt(0).findViewById(R.id.video_thumbnail).getLayoutParams().width);
    }
}
