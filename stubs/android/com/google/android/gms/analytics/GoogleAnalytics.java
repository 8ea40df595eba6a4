// Stand-in for Google Analytics of Play Services (not served by any registry): makes trackers
// that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics implements Logger {
    private static GoogleAnalytics instance;
    private int logLevel = LogLevel.WARNING;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }

    public Logger getLogger() {
        return this;
    }

    @Override
    public void setLogLevel(int level) {
        logLevel = level;
    }
}
