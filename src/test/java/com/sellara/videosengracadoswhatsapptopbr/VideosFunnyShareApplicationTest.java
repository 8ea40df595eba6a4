/*
 * Starts the application once, saves an interstitial trigger count of 7 and calls onCreate again,
 * as a new process start would. It then checks the results of that start: the analytics tracker
 * property, the public folder, the controller, the count reset to 0 and the repeating alarm for
 * the new-video check.
 */
package com.sellara.videosengracadoswhatsapptopbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import br.com.sellara.standardlibrary.models.analytics.Event;
import br.com.sellara.standardlibrary.util.FileUtil;

import com.sellara.videosengracadoswhatsapptopbr.models.bos.storage.StorageBO;
import com.sellara.videosengracadoswhatsapptopbr.service.NotificationService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideosFunnyShareApplicationTest {

    @Test
    public void startSetsUpAnalyticsFolderControllerAdCountAndNewVideoCheck() {
        // Play Services are installed before startApp creates the lazy application.
        VideosFunnyShareApplication app = new AppHost().installPlayServices().startApp();
        new StorageBO(app).saveInterstitialTriggerCount(7);
        app.onCreate(); // the next process start

        // An event is sent only so that the tracker logs a line that can be checked for the
        // configured property.
        app.getAnalytics().sendEvent(new Event("category", "action"));
        assertTrue(AppHost.lastAnalyticsHit().contains("property=analytics-release-property-placeholder"));
        assertTrue(new File(FileUtil.getAppPublicFolderPath()).isDirectory());
        assertNotNull(app.getVideosListController());
        // The count saved as 7 before the second onCreate reads back as 0 after it.
        assertEquals(0, new StorageBO(app).getInterstitialTriggerCount());

        ShadowAlarmManager.ScheduledAlarm check = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 43,200,000 ms, which is 12 h. It first fires 3,600,000 ms, which
        // is 1 h, after the current elapsed time, and it targets NotificationService.
        assertEquals(12 * 60 * 60 * 1000L, check.getIntervalMs());
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60 * 1000L, check.getTriggerAtMs());
        assertEquals(NotificationService.class.getName(), shadowOf(check.operation).getSavedIntent().getComponent().getClassName());
    }
}
