/*
 * Retrofit call that fetches areas updated since a given time as an Rx Observable; Response
 * carries the areas and the server's timestamps.
 */
package com.brilalor.datingapp.manager.location;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

interface AreaRequest {
    @GET("/areas")
    Observable<Response> getNewerAreas(@Query("last_update_time") long lastUpdateTime);

    class Response {
        ArrayList<Area> areas;
        long valid_until;
        long last_updated;
    }
}
