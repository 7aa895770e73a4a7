// Stand-in for Firebase Analytics: records what it is given and logs it (tag "FA"); nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;
    private final Context context;
    private boolean collectionEnabled = true;
    private long minimumSessionDuration;
    private final TreeMap<String, String> userProperties = new TreeMap<String, String>();

    public static final class Param {
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SEARCH = "search";

        private Event() {
        }
    }

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /**
     * Events are logged even after setAnalyticsCollectionEnabled(false), whereas the library
     * records nothing while collection is off.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "event: " + name + " " + values);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void setMinimumSessionDuration(long milliseconds) {
        minimumSessionDuration = milliseconds;
        Log.i(TAG, "minimum session duration: " + milliseconds + " ms");
    }

    public void setUserProperty(String name, String value) {
        // A null value is kept as a null entry, whereas the library clears the property.
        userProperties.put(name, value);
        Log.i(TAG, "user property: " + name + "=" + value);
    }
}
