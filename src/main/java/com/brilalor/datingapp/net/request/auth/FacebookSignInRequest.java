package com.brilalor.datingapp.net.request.auth;

import com.brilalor.datingapp.model.UserProfile;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FacebookSignInRequest
{
    /**
     * Answers the profile made with this Facebook account, with its "token". Without such a profile
     * the answer is the error "user_not_found".
     */
    @POST( "/user/signin/facebook" )
    @FormUrlEncoded
    public void signIn( @Field( "facebook_token" ) String facebookAccessToken, Callback<UserProfile> callback );
}
