package com.brilalor.datingapp.net.request;

import com.brilalor.datingapp.model.config.AppSettings;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AppSettingsRequest
{
    /**
     * The settings for this version of the app, e.g. "1.0".
     */
    @GET( "/settings" )
    public void getApplicationSettings( @Query( "version" ) String versionName, Callback<AppSettings> callback );
}
