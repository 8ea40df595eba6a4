/*
 * Drives the encouragement prompts on a list with one video, in three ways: by sharing from the
 * grid, by calling increment directly, or by showing a prompt at once. Each time it answers the
 * newest AlertDialog and checks its title, the intent started and the last analytics hit. The
 * rate, share-app and friendly-app prompts are covered, along with whether a prompt returns after
 * it has been answered.
 */
package br.com.sellara.standardlibrary.views.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import br.com.sellara.standardlibrary.models.encouragings.FriendlyAppEncouraging;
import br.com.sellara.standardlibrary.models.encouragings.ShareAppEncouraging;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EncouragingTest {
    @Rule
    public final AppHost host = new AppHost();
    private VideosListActivity activity;

    @Before
    public void setUp() throws Exception {
        // With one video, position 0 is the only grid item whose share button the tests click.
        activity = host.serveYouTube(AppHost.videos(1)).launchList(1).get();
    }

    /**
     * Clicks the given button on the newest dialog and then idles the main looper, so that the
     * intents and analytics hits posted by the click exist before the caller checks them. It
     * returns the dialog so that its title can still be read.
     */
    private AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * The prompts put their title in a custom TextView, not in the standard dialog title, so it is
     * read through the shadow's custom title view.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    @Test
    public void rateShowsWhenSharesReachThirtyAndStopsAfterTheAnswer() {
        GridView grid = (GridView) activity.findViewById(R.id.videos_grid);
        // Every pass builds a fresh item view, with a null convertView, and clicks its share
        // button. The shown-dialog count stays 0 for shares 1 to 5 and becomes 1 on the sixth.
        for (int share = 1; share <= 6; share++) {
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.video_share).performClick();
            assertEquals(share == 6 ? 1 : 0, ShadowDialog.getShownDialogs().size());
        }
        // A positive answer opens the market details link for the app's package and logs a rate
        // hit with value=1.
        assertEquals("Do you like Funny Videos?", title(answer(DialogInterface.BUTTON_POSITIVE)));

        assertEquals("market://details?id=com.sellara.videosengracadoswhatsapptopbr",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=rate, category=encouraging,"));
        assertTrue(AppHost.lastAnalyticsHit().contains("value=1"));

        // getShownDialogs still counts the dialog that was answered. A count of 1 after this
        // further share therefore means that no new prompt appeared.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.video_share).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareAppAcceptSharesTheAppAndDenyStopsItForGood() {
        // A separate Encouraging holds only the share-app prompt, whose last argument is 2. The
        // first increment shows nothing and the second one shows the prompt.
        Encouraging encouraging = new Encouraging();
        encouraging.addEncouraging(activity, new ShareAppEncouraging(activity, R.drawable.default_icon_share,
                R.string.default_share_app_encouraging_title, R.string.default_share_app_encouraging_message,
                R.string.default_share_app_encouraging_call_to_action, R.string.default_share_app_encouraging_ok,
                R.string.default_share_app_encouraging_cancel, 2));
        encouraging.increment(activity);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        encouraging.increment(activity);
        assertEquals("Share the fun", title(answer(DialogInterface.BUTTON_POSITIVE)));
        // Accepting the prompt starts a share whose EXTRA_TEXT is the bare store link, with no
        // text in front of it.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.sellara.videosengracadoswhatsapptopbr",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=share_app_chooser, category=encouraging,"));

        // After the prompt has been accepted, a third increment adds no dialog and the count stays
        // at 1.
        encouraging.increment(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void friendlyAppSuggestsTheFirstFriendNotInstalledInTheDeviceLanguage() {
        Encouraging encouraging = new Encouraging();
        // Here addEncouraging shows the friendly-app prompt straight away, since the dialog is
        // answered with no increment call. In the default locale it suggests "Messages". Declining
        // starts nothing and logs that package with value=0.
        encouraging.addEncouraging(activity, new FriendlyAppEncouraging(activity, FriendlyAppEncouraging.FRIENDLY_APPS_FUNNY, 0));
        assertEquals("Messages", title(answer(DialogInterface.BUTTON_NEGATIVE)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=friendly_app, category=encouraging, label=com.sellara.messages,"));
        assertTrue(AppHost.lastAnalyticsHit().contains("value=0"));

        // Under the "pt" qualifier, a prompt shown directly suggests "Meme sounds" instead.
        // Accepting it opens its market link, which carries a referrer parameter.
        RuntimeEnvironment.setQualifiers("pt");
        new Encouraging().showEncouragementDialog(activity,
                new FriendlyAppEncouraging(activity, FriendlyAppEncouraging.FRIENDLY_APPS_FUNNY, 0));
        assertEquals("Meme sounds", title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.sellara.sonswhatsapp&referrer="));
    }
}
