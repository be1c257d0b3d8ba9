// Stand-in for the Facebook SDK 3 GraphObject, a sign-in service: a plain stand-in; no Facebook
// service is reached.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
