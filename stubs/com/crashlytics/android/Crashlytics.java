// Stand-in for Crashlytics (pre-Fabric), a crash-report service: a plain stand-in that does
// nothing; no crash report is sent.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
