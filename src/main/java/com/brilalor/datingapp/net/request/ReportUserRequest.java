package com.brilalor.datingapp.net.request;

import com.brilalor.datingapp.model.ReportUserResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ReportUserRequest
{
    /**
     * The signed-in user (named by the token) reports the user with this id.
     */
    @POST( "/user/report" )
    @FormUrlEncoded
    public void reportUser( @Field( "reported_id" ) String reportedUserId, Callback<ReportUserResponse> callback );
}
