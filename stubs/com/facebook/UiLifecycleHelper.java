// Stand-in for the Facebook SDK 3 UiLifecycleHelper, a sign-in service: a plain stand-in; no
// Facebook service is reached. There is no login activity and a stand-in session never changes
// state after it opens. On resume, a session whose token was kept from an earlier run is opened
// again and reported to the callback, as the SDK does; the other lifecycle calls have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (Session.getActiveSession() == null) {
            Session.openActiveSession(mActivity, false, null, mCallback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
