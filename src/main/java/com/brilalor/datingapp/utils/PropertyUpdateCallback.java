/*
 * Handles a Graph API response for one profile property. It reads the response's "data" array,
 * turns it into a string through FacebookUserHelper.getPagesString, and posts a TEXT
 * UserUpdateRequestEvent for that property on the helper's event bus. A null response, graph
 * object or JSON body, a missing "data" array, or an empty string posts nothing.
 */
package com.brilalor.datingapp.utils;

import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateRequestEvent;

import org.json.JSONArray;
import org.json.JSONObject;

final class PropertyUpdateCallback implements Request.Callback {
    /**
     * Property id that this callback stamps on the event it posts.
     */
    final String propertyId;

    PropertyUpdateCallback(String propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public void onCompleted(Response response) {
        if (response == null)
            return;

        final GraphObject graphObj = response.getGraphObject();
        if (graphObj != null) {
            JSONObject json = graphObj.getInnerJSONObject();
            if (json != null) {
                String strData = null;
                // getJSONArray throws when "data" is absent or is not an array; the catch leaves
                // strData null, so no event is posted.
                try {
                    JSONArray array = json.getJSONArray("data");

                    strData = FacebookUserHelper.getPagesString(array);
                } catch (Exception e) {
                }

                if (!TextUtils.isEmpty(strData)) {
                    final UserUpdateRequestEvent event = new UserUpdateRequestEvent();
                    event.propertyId = propertyId;
                    event.value = strData;
                    event.valueType = UserUpdateRequestEvent.ValueType.TEXT;
                    FacebookUserHelper.getEventBus().post(event);
                }
            }
        }
    }
}
