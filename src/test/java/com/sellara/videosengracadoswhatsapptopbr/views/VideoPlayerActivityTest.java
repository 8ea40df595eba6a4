/*
 * Drives the video player screen under Robolectric. setUp serves six videos, the second with a
 * note, and imports them into the list screen. It taps play on row 1 and builds the player from
 * the intent the list started. It then waits until the shortcut gallery holds all six and idles
 * past the player fragment's connection delay, so every test starts with v02 playing. The tests
 * read the title, the fragment's text, the gallery icons and flags, dialogs and analytics hits
 * through the small helpers below, which always use the current player controller.
 */
package com.sellara.videosengracadoswhatsapptopbr.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.DatabaseHelper;
import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;

import java.time.Duration;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerActivityTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Reassigned in playsWhenThePlayerIsReadyBeforeTheGallery; the helpers read whichever
     * controller is held here.
     */
    private ActivityController<VideoPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        String[][] videos = AppHost.videos(6);
        // Row 1 gets a third element, a note, and the player is expected to show it as its title
        // in place of "Video 2".
        videos[1] = new String[] {"v02", "Video 2", "A note"};
        host.serveYouTube(videos);

        ActivityController<VideosListActivity> list = host.launchList(6);
        // Binds row 1 straight from the adapter instead of using a laid-out child, so the click
        // reaches the play button without any layout pass.
        View row = ((android.widget.GridView) list.get().findViewById(R.id.videos_grid)).getAdapter().getView(1, null, null);
        row.findViewById(R.id.video_play).performClick();
        // The click queued the player intent on the application, and getNextStartedActivity hands
        // it back so the player can be built with exactly that intent.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host.startApp()).getNextStartedActivity()).setup();
        // The gallery fills asynchronously; a count of 6 means every served video has arrived.
        host.runUntil("the gallery", () -> gallery().getAdapter() != null && gallery().getAdapter().getCount() == 6);
        // Advances the main looper by the fragment's connection delay so its delayed connection
        // completes, then runs what that posted.
        ShadowLooper.idleMainLooper(YouTubePlayerSupportFragment.CONNECTION_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    private TwoWayView gallery() {
        return (TwoWayView) player.get().findViewById(R.id.videos_shortcut_gallery);
    }

    private String playerScreen() {
        // The fragment's view is a TextView whose text is the cued video id, which the tests
        // compare with ids such as v02.
        return ((TextView) player.get().getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment).getView()).getText().toString();
    }

    private View item(int position) {
        // Gallery children are only the visible rows, so a position is offset by the first visible
        // one; an item scrolled out of view gives null.
        return gallery().getChildAt(position - gallery().getFirstVisiblePosition());
    }

    private int playIcon(int position) {
        // Gives the drawable resource the play button's background was created from: the playing
        // item shows repeat_button_custom and the others play_button_custom.
        return shadowOf(item(position).findViewById(R.id.video_play).getBackground()).getCreatedFromResId();
    }

    private void tap(int position) {
        // Passes the position as the id too, as the adapter positions double as ids here; idling
        // afterwards runs what the click posted.
        gallery().performItemClick(item(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsTheVideoUnderItsNoteAndSwitchesFromTheGallery() {
        assertEquals("A note", player.get().getTitle().toString());
        assertEquals("v02", playerScreen());
        assertEquals(View.VISIBLE, gallery().getVisibility());
        assertEquals(R.drawable.repeat_button_custom, playIcon(1));
        assertEquals(R.drawable.play_button_custom, playIcon(2));
        // v03 has not been played yet, so its new flag still shows.
        assertEquals(View.VISIBLE, item(2).findViewById(R.id.video_flag_new).getVisibility());

        tap(2);

        assertEquals("Video 3", player.get().getTitle().toString());
        assertEquals("v03", playerScreen());
        assertEquals(R.drawable.play_button_custom, playIcon(1));
        assertEquals(R.drawable.repeat_button_custom, playIcon(2));
        // Playing v03 clears its new flag both in the row and in storage, which the next line
        // checks through a fresh StorageBO.
        assertEquals(View.GONE, item(2).findViewById(R.id.video_flag_new).getVisibility());
        assertFalse(new StorageBO(host.startApp()).isNewVideo((Video) gallery().getAdapter().getItem(2)));
        // The analytics action of a play is the video id.
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=v03, category=video_play,"));
    }

    @Test
    public void playsWhenThePlayerIsReadyBeforeTheGallery() {
        // Takes a Video object for v04 from the already filled gallery before the cache is
        // cleared.
        Video video = (Video) gallery().getAdapter().getItem(3);
        // Emptying the in-memory cache makes the new player's gallery load its videos from the
        // database.
        host.startApp().getVideosListController().getCachedVideos().clear();
        // The gallery's cache load waits for the database until the player is ready.
        SQLiteDatabase database = OpenHelperManager.getHelper(host.startApp(), DatabaseHelper.class).getWritableDatabase();
        // The transaction stays open through setup and the connection delay, so the player is
        // ready first. endTransaction without setTransactionSuccessful rolls back, which loses
        // nothing here because nothing was written.
        database.beginTransaction();
        player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(host.startApp(), VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_TO_PLAY_EXTRA, video)).setup();
        ShadowLooper.idleMainLooper(YouTubePlayerSupportFragment.CONNECTION_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        database.endTransaction();

        // Once the database is free, the gallery still fills to six, and the video from the intent
        // is the one playing.
        host.runUntil("the gallery", () -> gallery().getAdapter() != null && gallery().getAdapter().getCount() == 6);
        assertEquals("v04", playerScreen());
    }

    @Test
    public void menuShareSendsThePlayingVideo() {
        assertEquals(R.drawable.share_icon, shadowOf(shadowOf(player.get()).getOptionsMenu()
                .findItem(R.id.menu_item_share).getIcon()).getCreatedFromResId());

        shadowOf(player.get()).clickMenuItem(R.id.menu_item_share);

        Intent chooser = shadowOf(host.startApp()).getNextStartedActivity();
        // The shared text is the watch link without a scheme, carried in the send intent that the
        // chooser wraps.
        assertEquals("youtube.com/watch?v=v02",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=android_chooser, category=share_video, label=v02,"));
    }

    /**
     * Counts only shown alert dialogs titled "Ad", which is how the interstitial stub presents
     * itself, so other dialogs do not skew the count.
     */
    private int interstitialsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Ad".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void interstitialShowsWhenAThirdVideoEndsThenRestsFor150Seconds() {
        // Counting v02 from setUp, this is the second video played, and no ad shows yet.
        tap(2);
        assertEquals(0, interstitialsShown());
        // The third video played brings the first interstitial.
        tap(3);
        assertEquals(1, interstitialsShown());

        // Dismissing fires onAdClosed through the stub's dismiss listener; idling runs whatever
        // that posted.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        tap(4);
        // Still inside the rest period, another play shows no new ad.
        assertEquals(1, interstitialsShown());

        // Moves the main looper clock on by the full 150 s, so the next play may show a second ad.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        tap(5);
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void landscapeHidesTheBannerAndTheGallery() {
        // setQualifiers adds to the current qualifiers and configurationChange delivers them to
        // the running activity. In landscape both the banner bar and the gallery must be gone, and
        // they must come back on the switch to portrait.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange(player.get().getResources().getConfiguration());
        assertEquals(View.GONE, player.get().findViewById(R.id.admob_bar).getVisibility());
        assertEquals(View.GONE, gallery().getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange(player.get().getResources().getConfiguration());
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.admob_bar).getVisibility());
        assertEquals(View.VISIBLE, gallery().getVisibility());
    }
}
