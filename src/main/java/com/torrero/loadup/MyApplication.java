/*
 * Application subclass that sets up Sugar ORM and the analytics trackers when the process starts,
 * and offers helpers that report through the APP tracker. onCreate stores the instance, so
 * getInstance returns null until the process has created the application.
 */
package com.torrero.loadup;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarContext;
import com.torrero.loadup.service.AnalyticsTrackers;

/**
 * The app's Application: starts Sugar ORM and the analytics trackers, and sends screen views and
 * events through the APP tracker.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SugarContext.init(this);
        AnalyticsTrackers.initialize(this);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // setScreenName stays on the tracker, so later hits sent through it carry this name too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
