/*
 * Retrofit endpoints that create a user from a UserProfile sent as the request body, or fetch the
 * current user, with each answer delivered to an asynchronous Callback.
 */
package com.brilalor.datingapp.net.request.user;

import com.brilalor.datingapp.model.UserProfile;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface AuthUserRequest {

    @POST( "/user/create" )
    public void createUser( @Body UserProfile profile, Callback<UserProfile> callback );

    @GET( "/user" )
    public void retrieveUser(Callback<UserProfile> callback );
}
