package com.brilalor.datingapp.net.request.search;

import com.brilalor.datingapp.model.SearchResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface SearchRequest
{
    /**
     * One page of the users that match the filter, the signed-in user left out. The parameters
     * come from RestUtil.createMapForGetRequest.
     */
    @GET( "/search" )
    public void searchUsers( @Query( "version" ) String versionName, @QueryMap Map<String, Object> params,
                             Callback<SearchResponse> callback );
}
