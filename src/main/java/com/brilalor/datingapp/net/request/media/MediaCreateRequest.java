package com.brilalor.datingapp.net.request.media;

import com.brilalor.datingapp.model.UserMedia;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MediaCreateRequest
{
    /**
     * Makes a picture of the given media type from a Facebook photo, fetched with the Facebook
     * access token.
     */
    @POST( "/media/facebook" )
    @FormUrlEncoded
    public void create( @Field( "media_type" ) int mediaType, @Field( "access_token" ) String accessToken,
                        @Field( "media_id" ) String mediaId, Callback<UserMedia> callback );
}
