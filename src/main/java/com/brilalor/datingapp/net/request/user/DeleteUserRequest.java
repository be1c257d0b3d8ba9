/*
 * Retrofit endpoint that deletes the current user and passes the response, parsed into a map, to
 * an asynchronous callback.
 */
package com.brilalor.datingapp.net.request.user;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.DELETE;

public interface DeleteUserRequest
{
    @DELETE( "/user/delete" )
    public void deleteUser( Callback<HashMap> callback );
}
