/*
 * Robolectric tests that run QuickSharing from the video list activity with one served video. The
 * first test tries every action id and checks both the started intent and the analytics hit. The
 * second makes activity starts fail and expects the bug alert and no hit.
 */
package br.com.sellara.standardlibrary.models.quick_sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import br.com.sellara.standardlibrary.models.analytics.CommonAnalyticsEvents;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickSharingTest {
    /**
     * The text of the video with id v01; every target that carries text should receive exactly
     * this.
     */
    private static final String LINK = "youtube.com/watch?v=v01";

    @Rule
    public final AppHost host = new AppHost();
    private final Video video = new Video("Video 1", null, "v01", 0, null, "etag");
    private VideosListActivity activity;
    private VideosFunnyShareApplication app;

    @Before
    public void setUp() throws Exception {
        // Launches the list with one served video before taking the app whose analytics the shares
        // use.
        activity = host.serveYouTube(AppHost.videos(1)).launchList(1).get();
        app = host.startApp();
    }

    private Intent share(int id, String action) {
        // Shares the video, checks the newest hit's action, category and label, and returns the
        // intent that was started, or null when none was.
        new QuickSharing(activity).shareData(id, video, app.getAnalytics());
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=" + action + ", category=share_video, label=v01,"));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachActionIdSharesTheTextItsWay() {
        assertEquals("com.whatsapp", share(0, "whatsapp").getPackage());
        assertEquals("com.viber.voip", share(1, "viber").getPackage());
        Intent messenger = share(2, "facebook_messenger");
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(LINK, messenger.getStringExtra(Intent.EXTRA_TEXT));
        // Twitter gets the text escaped into the tweet query.
        assertEquals("https://twitter.com/intent/tweet?text=youtube.com%2Fwatch%3Fv%3Dv01", share(3, "twitter").getDataString());
        Intent sms = share(4, "sms");
        assertEquals("smsto:", sms.getDataString());
        assertEquals(LINK, sms.getStringExtra("sms_body"));
        Intent chooser = share(5, "android_chooser");
        assertEquals(LINK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The clipboard starts no activity, so the next started intent is null; the text is then
        // read back from the clipboard.
        assertNull(share(6, "clipboard"));
        assertEquals(LINK, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // The constant keeps its bare prefix after all these sends.
        assertEquals("share_", CommonAnalyticsEvents.share_data_whatsapp.getCategory());
    }

    @Test
    public void anAppThatCannotStartShowsTheBugAlertAndSendsNothing() {
        // Makes starting an unresolvable activity throw ActivityNotFoundException, so the WhatsApp
        // intent fails.
        shadowOf(app).checkActivities(true);
        int hits = AppHost.analyticsHits().size();

        new QuickSharing(activity).shareData(0, video, app.getAnalytics());

        assertEquals("No app found to share with.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No hit is added, because QuickSharing returns before reporting.
        assertEquals(hits, AppHost.analyticsHits().size());
    }
}
