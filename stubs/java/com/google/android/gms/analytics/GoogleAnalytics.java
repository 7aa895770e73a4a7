// Stand-in for Google Analytics v4's GoogleAnalytics: makes Trackers, reading the tracking id
// (string element "ga_trackingId") from the tracker's res/xml file when it is there.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    public Tracker newTracker(int xmlResId) {
        return new Tracker(readTrackingId(xmlResId));
    }

    private String readTrackingId(int xmlResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlResId);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w("GAv4", "cannot read tracker settings: " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }
}
