// Stand-in for Google Analytics v4's HitBuilders: builds screen view and event hits as maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Keys here are plain names, whereas the library's hit maps use Measurement Protocol
     * parameters such as &t, &ec, &ea and &el.
     */
    static final String HIT_TYPE = "hitType";
    static final String TYPE_SCREEN_VIEW = "screenview";
    static final String TYPE_EVENT = "event";
    static final String SCREEN_NAME = "screenName";
    static final String TRACKING_ID = "trackingId";
    static final String CATEGORY = "category";
    static final String ACTION = "action";
    static final String LABEL = "label";

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(HIT_TYPE, TYPE_SCREEN_VIEW);
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put(HIT_TYPE, TYPE_EVENT);
        }

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
