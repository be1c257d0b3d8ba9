// Stand-in for the Facebook SDK 3 UiLifecycleHelper, a sign-in service: a plain stand-in; no
// Facebook service is reached. There is no login activity and a stand-in session never changes
// state after it opens, so the lifecycle calls have nothing to do; the state reaches callers
// through the callback given to Session.openActiveSession.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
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
