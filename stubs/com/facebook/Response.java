// Stand-in for the Facebook SDK 3 Response, a sign-in service: a plain stand-in; no Facebook
// service is reached. It holds the stand-in Graph's JSON answer or the error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

    private final JsonGraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(JSONObject json, FacebookRequestError error) {
        mGraphObject = null == json ? null : new JsonGraphObject(json);
        mError = error;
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
