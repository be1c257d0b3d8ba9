package com.brilalor.datingapp.net.request.auth;

import com.brilalor.datingapp.model.ManualSignInResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ManualSignInRequest
{
    /**
     * Step 1 of the manual sign-in: the messenger and the id on it name the user, and the answer
     * carries the user's id and secret question key for AnswerQuestionRequest.
     */
    @POST( "/user/signin" )
    @FormUrlEncoded
    public void signIn( @Field( "messenger_type_key" ) String messengerKey, @Field( "messenger_username" ) String messengerId,
                        Callback<ManualSignInResponse> callback );
}
