// Stand-in for the Facebook SDK 3 Session, a sign-in service: a plain stand-in; no Facebook
// service is reached. A session opens at once with a stand-in access token and never closes; its
// Graph requests go to the address in the string resource facebook_graph_url.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.List;

public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The access token of every stand-in session. */
    public static final String STAND_IN_ACCESS_TOKEN = "standin-facebook-token";

    private static final String PREFS_NAME = "com.facebook.standin.session";
    private static final String PREF_TOKEN = "access_token";

    private static Session sActiveSession;

    private final String mAccessToken;
    private final String mGraphUrl;
    private final SessionState mState = SessionState.OPENED;

    private Session(String accessToken, String graphUrl) {
        mAccessToken = accessToken;
        mGraphUrl = graphUrl;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, StatusCallback callback) {
        return open(activity, allowLoginUI, callback);
    }

    public static Session openActiveSession(Context context, Fragment fragment,
            boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        return open(context, allowLoginUI, callback);
    }

    /**
     * With allowLoginUI the session opens at once with the stand-in token, which is then cached
     * like the SDK caches its token. Without it, only a cached token opens a session; otherwise
     * null is returned and the callback is not called. The callback hears OPENED on the main
     * looper, after this call returns.
     */
    private static Session open(Context context, boolean allowLoginUI,
            final StatusCallback callback) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            if (!allowLoginUI) {
                return null;
            }
            token = STAND_IN_ACCESS_TOKEN;
            prefs.edit().putString(PREF_TOKEN, token).apply();
        }
        final Session session = new Session(token, graphUrl(appContext));
        sActiveSession = session;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(session, session.getState(), null);
                }
            });
        }
        return session;
    }

    private static String graphUrl(Context context) {
        int id = context.getResources().getIdentifier("facebook_graph_url", "string",
                context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /** The stand-in Graph's base address, or null when the app has no facebook_graph_url. */
    String getGraphUrl() {
        return mGraphUrl;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
