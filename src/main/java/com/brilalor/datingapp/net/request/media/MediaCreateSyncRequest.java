package com.brilalor.datingapp.net.request.media;

import com.brilalor.datingapp.model.UserMedia;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedOutput;

public interface MediaCreateSyncRequest
{
    /**
     * Uploads a picture of the given media type. Blocking; a failure is thrown as RetrofitError.
     */
    @POST( "/media/create" )
    @Multipart
    public UserMedia create( @Part( "media_type" ) int mediaType, @Part( "image" ) TypedOutput image );
}
