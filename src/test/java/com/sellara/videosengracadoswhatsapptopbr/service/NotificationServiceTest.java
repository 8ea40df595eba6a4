/*
 * Checks the periodic playlist check and the notification it posts. The test imports a three-video
 * list, then fires the scheduled alarm by hand through Robolectric's alarm shadow. It expects no
 * notification while the served playlist is unchanged. After rewriting the playlist to four
 * videos, a second firing must post one notification titled for new videos and log a dispatch hit.
 * The notification's content intent must open the video list, whose startup then logs a come-back
 * hit. Each firing depends on a check already being scheduled, because peekNextScheduledAlarm
 * gives null when nothing is.
 */
package com.sellara.videosengracadoswhatsapptopbr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;
import com.sellara.videosengracadoswhatsapptopbr.views.VideosListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotificationServiceTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Fires whichever alarm is due next, then hands control to host.runUntil so the work the alarm
     * starts can run before the caller asserts.
     */
    private void fireCheck(VideosFunnyShareApplication app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.runUntil("the check", () -> true);
    }

    @Test
    public void changedPlaylistPostsANotificationThatOpensTheList() throws Exception {
        host.serveYouTube(AppHost.videos(3)).launchList(3);
        VideosFunnyShareApplication app = host.startApp();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        fireCheck(app);
        // The served playlist still matches the three imported videos, so this first check must
        // post nothing.
        assertEquals(0, notifications.size());

        // Growing the served playlist to four videos is the change the second check has to notice.
        AppHost.writePlaylist(host.playlist(), AppHost.videos(4));
        fireCheck(app);

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New funny videos", shadowOf(notification).getContentTitle().toString());
        // The prefix ends in a comma because more fields follow in the hit text.
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{action=new_videos, category=notification, label=dispatch,"));

        // getSavedIntent unwraps the PendingIntent that the notification holds.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VideosListActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(VideosListActivity.class, open).setup();
        // Searches all hits rather than the last, since the list's startup can log more after the
        // come-back one.
        assertTrue(AppHost.analyticsHits().stream().anyMatch(hit -> hit.startsWith("{action=new_videos, category=notification, label=come_back,")));
    }
}
