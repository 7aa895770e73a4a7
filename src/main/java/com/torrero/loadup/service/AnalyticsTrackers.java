/*
 * Holds one lazily built Google Analytics tracker per Target inside a process-wide singleton.
 * initialize must run exactly once before any getInstance call; a second initialize or an early
 * getInstance throws IllegalStateException. get builds the APP tracker from R.xml.app_tracker on
 * first request and returns the cached one afterwards.
 */
package com.torrero.loadup.service;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torrero.loadup.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for access to the correct Tracker, given the
 * appropriate scope.
 */


public final class AnalyticsTrackers {
    private static AnalyticsTrackers instance;

    public synchronized static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public synchronized static AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Collect and manage trackers for monitoring different app screens.
     */
    public enum Target {
        APP

    }

    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads asking at once cannot both build a tracker for the same target.
     */
    public synchronized Tracker get(Target target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    // Reached only by a Target constant that has no case of its own above.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }
}
