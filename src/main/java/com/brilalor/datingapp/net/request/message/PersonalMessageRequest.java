package com.brilalor.datingapp.net.request.message;

import com.brilalor.datingapp.model.PersonalMessage;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import rx.Observable;

/**
 * The signed-in user's personal messages; the newest one is the profile's "personal_message".
 */
public interface PersonalMessageRequest
{
    @POST( "/message" )
    @FormUrlEncoded
    public Observable<PersonalMessage> postMessage( @Field( "content" ) String content );

    /**
     * Posts an earlier message of the user again, as the newest.
     */
    @POST( "/message/repost" )
    @FormUrlEncoded
    public Observable<PersonalMessage> repostMessage( @Field( "id" ) long messageId );

    /**
     * The user's latest messages, newest first.
     */
    @GET( "/message/latest" )
    public Observable<List<PersonalMessage>> getLatest();
}
