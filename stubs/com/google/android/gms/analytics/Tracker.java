// Stand-in for Google Play services' analytics Tracker (Analytics v4): a plain stand-in; nothing
// is recorded or sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
