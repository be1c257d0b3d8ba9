/*
 * Retrofit endpoints that fetch a UserProfile asynchronously, either for an id substituted into
 * the path or, with no id, from the bare user path.
 */
package com.brilalor.datingapp.net.request.user;

import com.brilalor.datingapp.model.UserProfile;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface UserByIdRequest
{
    @GET( "/user/{id}" )
    public void getUser( @Path( "id" ) String userId, Callback<UserProfile> callback );

    @GET( "/user" )
    public void getUser( Callback<UserProfile> callback );
}
