// Stand-in for Google Analytics v4's Tracker: hits stay on the device and are only logged
// (tag "GAv4"): "screenview: <screen>" or "event: <category> / <action> / <label>".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null && !sent.containsKey(HitBuilders.SCREEN_NAME)) {
            sent.put(HitBuilders.SCREEN_NAME, screenName);
        }
        if (trackingId != null) {
            sent.put(HitBuilders.TRACKING_ID, trackingId);
        }
        String type = sent.get(HitBuilders.HIT_TYPE);
        if (HitBuilders.TYPE_EVENT.equals(type)) {
            Log.i(TAG, "event: " + sent.get(HitBuilders.CATEGORY) + " / " + sent.get(HitBuilders.ACTION)
                    + " / " + sent.get(HitBuilders.LABEL));
        } else {
            Log.i(TAG, type + ": " + sent.get(HitBuilders.SCREEN_NAME));
        }
    }
}
