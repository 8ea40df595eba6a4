/*
 * Installs two messenger packages in Robolectric's package manager and then opens the
 * QuickSharingView popup over the grid for one video. It checks the order of the popup's entries
 * and what a tap on the first entry does: the callback receives its action id and the anchor, the
 * clipboard receives the video link, and the popup closes.
 */
package br.com.sellara.standardlibrary.views.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.R;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.models.beans.Video;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickSharingViewTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Registers a package with the shadow package manager, with matching application info, and
     * gives it a plain green icon so that the popup can list it and draw it.
     */
    private static void install(VideosFunnyShareApplication app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    @Test
    public void listsInstalledMessengersAndAlwaysOnesInOrderAndSharesTheTapped() throws Exception {
        VideosListActivity activity = host.serveYouTube(AppHost.videos(1)).launchList(1).get();
        // launchList has already started the application, so startApp returns that same instance,
        // whose package manager and popups the test inspects.
        VideosFunnyShareApplication app = host.startApp();
        install(app, "com.whatsapp");
        install(app, "com.facebook.orca");
        final List<Integer> chosen = new ArrayList<Integer>();
        View anchor = activity.findViewById(R.id.videos_grid);

        // The callback records the action id only when it is given the same anchor that was shown;
        // otherwise it records -1. Tapping the first entry reports 6, the first of the trailing
        // numbers.
        QuickSharingView view = new QuickSharingView(activity, app.getAnalytics(),
                (actionId, at) -> chosen.add(at == anchor ? actionId : -1), null, 6, 3, 1, 0, 4, 2, 5);
        view.showQuickAction(anchor, new Video("Video 1", null, "v01", 0, null, "etag"));

        // The popup is tracked on the application's shadow, not on the activity's.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        // Entries come in this fixed order. Twitter is listed even though no package for it is
        // installed here, while WhatsApp and Messenger are listed after the two installs.
        assertEquals(Arrays.asList("Copy", "Twitter", "WhatsApp", "Messenger", "More"), titles);

        items.getChildAt(0).performClick();
        assertEquals(Arrays.asList(6), chosen);
        // The copied text is youtube.com/watch?v= followed by the video id, here v01, with no
        // scheme in front.
        assertEquals("youtube.com/watch?v=v01", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }
}
