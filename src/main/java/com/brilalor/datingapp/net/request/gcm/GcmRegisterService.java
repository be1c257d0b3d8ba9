/*
 * Retrofit interface that posts a GcmRegistration, converted as the request body, to
 * /gcm/register, giving the callback the raw Response.
 */
package com.brilalor.datingapp.net.request.gcm;

import com.brilalor.datingapp.model.gcm.GcmRegistration;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface GcmRegisterService
{
    @POST( "/gcm/register" )
    public void registerForPushNotifications( @Body GcmRegistration registration, Callback<Response> callback );
}
