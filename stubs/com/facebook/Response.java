// Stand-in for the Facebook SDK 3 Response, a sign-in service: a plain stand-in; no Facebook
// service is reached. It holds the stand-in Graph's JSON answer or the error, and gives the request
// for the answer's next page.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

public class Response {

    private final Request mRequest;
    private final JsonGraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(Request request, JSONObject json, FacebookRequestError error) {
        mRequest = request;
        mGraphObject = null == json ? null : new JsonGraphObject(json);
        mError = error;
    }

    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    /** The request for the page that the answer's paging names, or null when there is none. */
    public Request getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = null == mGraphObject ? null : mGraphObject.mJson.optJSONObject("paging");
        String link = null == paging ? null
                : paging.optString(PagingDirection.NEXT == direction ? "next" : "previous", null);
        try {
            return null == link ? null : new Request(mRequest.getSession(), new URL(link));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Null when the request failed. */
    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return mError;
    }

    GraphUser getGraphUser() {
        return mGraphObject;
    }

    private static final class JsonGraphObject implements GraphUser {
        private final JSONObject mJson;

        JsonGraphObject(JSONObject json) {
            mJson = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return mJson;
        }

        @Override
        public String getFirstName() {
            return mJson.isNull("first_name") ? null : mJson.optString("first_name");
        }

        @Override
        public String getBirthday() {
            return mJson.isNull("birthday") ? null : mJson.optString("birthday");
        }

        @Override
        public String toString() {
            return mJson.toString();
        }
    }
}
