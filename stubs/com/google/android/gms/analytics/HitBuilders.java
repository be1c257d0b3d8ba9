// Stand-in for Google Play services' analytics HitBuilders (Analytics v4): a plain stand-in. The
// builders build their hit maps with the Measurement Protocol keys; Tracker.send() drops them.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    public static class AppViewBuilder {
        private final Map<String, String> mMap = new HashMap<String, String>();

        public AppViewBuilder() {
            mMap.put("&t", "screenview");
        }

        public AppViewBuilder setNewSession() {
            mMap.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mMap);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mMap = new HashMap<String, String>();

        public EventBuilder() {
            mMap.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mMap.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mMap.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mMap);
        }
    }
}
