/*
 * Retrofit endpoint that sends the whole updated UserProfile as the PUT body and hands the
 * returned profile to an asynchronous callback.
 */
package com.brilalor.datingapp.net.request.user;

import com.brilalor.datingapp.model.UserProfile;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.PUT;

public interface UpdateUserRequest
{
    @PUT( "/user/update" )
    public void updateUser( @Body UserProfile updatedUserProfile, Callback<UserProfile> callback );
}
