// Stand-in for Google Analytics of Play Services (not served by any registry): a tracker that
// logs each hit's fields under the tag "GAHit" instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final String LOG_TAG = "GAHit";
    private final String propertyId;
    private String screenName;
    private boolean autoActivityTracking;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<String, String>(hit);
        fields.put("property", propertyId);
        if (screenName != null) {
            fields.put("screen", screenName);
        }
        Log.i(LOG_TAG, fields.toString());
    }
}
