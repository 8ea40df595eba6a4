/*
 * Robolectric tests of Analytics, checked against the hits that AppHost records. The first test
 * walks one tracker through events, a dimension, a timer, a crash and then disabled tracking. The
 * second starts the app without Play Services and expects no hits.
 */
package br.com.sellara.standardlibrary.models.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellara.videosengracadoswhatsapptopbr.AppHost;
import com.sellara.videosengracadoswhatsapptopbr.VideosFunnyShareApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsTest {
    /**
     * Each hit carries the screen attached by attachScreenOnTracking, which here is the
     * application's class name.
     */
    private static final String APP = "screen=" + VideosFunnyShareApplication.class.getName();

    @Test
    public void sendsCompleteEventsScreensDimensionsTimingsAndCrashesWhileTracking() {
        VideosFunnyShareApplication app = new AppHost().installPlayServices().startApp();
        Analytics analytics = app.getAnalytics();
        analytics.attachScreenOnTracking(app);

        analytics.sendEvent(new Event("category"));
        // An event with only a category produces no hit.
        assertEquals(0, AppHost.analyticsHits().size());
        analytics.sendEvent(new Event("category", "action", "label", 5L));
        assertEquals("{action=action, category=category, label=label, property=analytics-release-property-placeholder, "
                + APP + ", type=event, value=5}", AppHost.lastAnalyticsHit());
        analytics.setDimension(1, "WhatsApp");
        // Setting a dimension sends a screenview hit that carries it.
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{dimension1=WhatsApp,") && AppHost.lastAnalyticsHit().endsWith(APP + ", type=screenview}"));
        analytics.sendTimer(new Event("load", "videos", null, 120L));
        assertTrue(AppHost.lastAnalyticsHit().startsWith("{category=load,") && AppHost.lastAnalyticsHit().endsWith("type=timing, value=120, variable=videos}"));

        // Drives the installed default handler as if a thread named AdWorker #1 had crashed; the
        // hit's description starts with the thread name and then the exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("AdWorker #1"), new IllegalStateException("boom"));
        assertTrue(AppHost.lastAnalyticsHit(), AppHost.lastAnalyticsHit().startsWith("{description=AdWorker #1: java.lang.IllegalStateException: boom,"));
        // The crash is also logged exactly once under the ADMOB tag.
        assertEquals(1, ShadowLog.getLogsForTag("ADMOB").size());

        int sent = AppHost.analyticsHits().size();
        analytics.disableTracking();
        analytics.sendEvent(new Event("category", "action"));
        analytics.setDimension(1, "Others");
        // After disableTracking, neither events nor dimensions add hits.
        assertEquals(sent, AppHost.analyticsHits().size());
    }

    @Test
    public void withoutPlayServicesNothingIsSent() {
        Analytics analytics = new AppHost().startApp().getAnalytics();
        analytics.sendEvent(new Event("category", "action"));
        analytics.setDimension(1, "Others");
        assertEquals(0, AppHost.analyticsHits().size());
    }
}
