/*
 * Retrofit interface for an asynchronous GET of /application, whose answer is converted into an
 * untyped HashMap for the callback.
 */
package com.brilalor.datingapp.net.request.marketplace;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApplicationMarketplaceSettingsRequest
{
    /**
     * The answer holds "is_available" (boolean).
     */
    @GET( "/application" )
    public void getApplicationInfo( Callback<HashMap> callback );
}
