// Stand-in for the Facebook SDK 3 Request, a sign-in service: a plain stand-in; no Facebook
// service is reached. A request sends its Graph path, its parameters and the session's access
// token to the stub server's stand-in Graph (the string resource facebook_graph_url) and hands the
// JSON answer back as a Response; a request for a page's paging.next address asks for that address.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private final URL mOverriddenUrl;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
        mOverriddenUrl = null;
    }

    /** A GET of this address as it is, e.g. a page's paging.next, which holds its own token. */
    public Request(Session session, URL overriddenURL) {
        mSession = session;
        mGraphPath = null;
        mParameters = null;
        mHttpMethod = HttpMethod.GET;
        mCallback = null;
        mOverriddenUrl = overriddenURL;
    }

    public Session getSession() {
        return mSession;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphUser(), response);
                }
            }
        });
    }

    /** Runs on the calling thread, and calls the callback there before returning. */
    public Response executeAndWait() {
        Response response = fetch();
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    /** Fetches on a background thread; each callback runs on the main looper. */
    public static void executeBatchAsync(final Request... requests) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    final Response response = request.fetch();
                    if (request.mCallback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.mCallback.onCompleted(response);
                            }
                        });
                    }
                }
            }
        }, "facebook-standin-request").start();
    }

    private Response fetch() {
        // Unlike the SDK, which calls the Facebook Graph API, this stub sends to the session's
        // facebook_graph_url address. Without that address it answers with an error and makes no
        // network call.
        String baseUrl = null == mSession ? null : mSession.getGraphUrl();
        if (null == baseUrl) {
            return new Response(this, null, new FacebookRequestError("No facebook_graph_url", false));
        }
        HttpURLConnection connection = null;
        try {
            URL url = null != mOverriddenUrl ? mOverriddenUrl : new URL(buildUrl(baseUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(mHttpMethod.name());
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = new JSONObject(null == in ? "{}" : read(in));
            JSONObject error = json.optJSONObject("error");
            if (null != error) {
                return new Response(this, null, new FacebookRequestError(error.optString("message"), true));
            }
            if (status >= 400) {
                return new Response(this, null, new FacebookRequestError("HTTP " + status, false));
            }
            return new Response(this, json, null);
        } catch (IOException | JSONException e) {
            return new Response(this, null, new FacebookRequestError(e.toString(), false));
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /** E.g. base ".../graph" and path "/me/albums" give ".../graph/me/albums?access_token=...". */
    private String buildUrl(String baseUrl) throws IOException {
        String path = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
        StringBuilder url = new StringBuilder(baseUrl).append('/').append(path);
        char separator = '?';
        if (null != mSession.getAccessToken()) {
            url.append(separator).append("access_token=")
                    .append(URLEncoder.encode(mSession.getAccessToken(), "UTF-8"));
            separator = '&';
        }
        if (null != mParameters) {
            // Parameters always go in the query string. This stub's HttpMethod has only GET,
            // unlike the SDK's, which also has POST and DELETE.
            for (String key : mParameters.keySet()) {
                url.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(mParameters.get(key)), "UTF-8"));
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
