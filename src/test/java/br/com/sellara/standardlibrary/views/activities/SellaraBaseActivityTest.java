/*
 * Launches the video list with two videos through AppHost and drives the options menu of the list
 * activity through its Robolectric shadow. Each overflow action is clicked in turn, and the test
 * checks what it leads to: the intent it starts, the dialog it shows and the newest analytics hit.
 * A second test checks that the hardware menu key is reported as handled on key down and on key
 * up.
 */
package br.com.sellara.standardlibrary.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SellaraBaseActivityTest {
    @Rule
    public final AppHost host = new AppHost();
    private VideosListActivity activity;

    @Before
    public void setUp() throws Exception {
        // serveYouTube writes a two-video playlist and serves it. launchList(2) installs Play
        // Services, launches the list and waits until the grid holds exactly 2 items, so the
        // options menu exists when each test starts.
        activity = host.serveYouTube(AppHost.videos(2)).launchList(2).get();
    }

    /**
     * Clicks the item and then pops the next started intent from the shadow's queue. Each call
     * consumes one intent, so every click must be checked before the next one is made.
     */
    private Intent clickAndGetStarted(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void overflowMenuActions() {
        MenuItem more = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_group_more);
        assertEquals(5, more.getSubMenu().size());

        assertEquals("https://www.facebook.com/sampledeveloperpage", clickAndGetStarted(R.id.action_like).getDataString());
        // lastAnalyticsHit reads only the newest tracker log line, so it has to be checked right
        // after the click that should have logged it.
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=direct, category=visit_facebook_page,"));
        assertEquals("https://play.google.com/store/apps/developer?id=SampleDeveloper",
                clickAndGetStarted(R.id.action_sellara_store).getDataString());
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=direct, category=visit_sellara_google_play_store,"));

        // About starts no intent; it shows an AlertDialog, and getLatestAlertDialog returns the
        // one just shown.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Funny Videos 1.0", about.getTitle().toString());
        assertEquals("contact@studio.example", about.getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) share.findViewById(R.id.share_app_dialog_edit)).setText("So funny!");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the work posted by the button click runs before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("So funny! https://play.google.com/store/apps/details?id=com.sellara.videosengracadoswhatsapptopbr",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=others, category=share_app,"));

        shadowOf(activity).clickMenuItem(R.id.action_plus_button);
        // The looper is idled so that the rate dialog is shown before getLatestAlertDialog reads
        // it; its title comes from a custom title view.
        ShadowLooper.idleMainLooper();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like Funny Videos?", ((TextView) shadowOf(rate).getCustomTitleView()).getText().toString());
        assertTrue(rate.findViewById(com.sellara.videosengracadoswhatsapptopbr.R.id.plus_one_button) != null);
    }

    @Test
    public void hardwareMenuKeyIsSwallowed() {
        // onKeyDown and onKeyUp both return true for KEYCODE_MENU, so Android treats the key as
        // consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    }
}
