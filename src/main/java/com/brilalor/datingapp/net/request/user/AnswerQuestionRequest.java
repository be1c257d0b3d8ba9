/*
 * Declares the Retrofit endpoint that posts a user's answer to a question as a form-encoded
 * request. The resulting UserProfile is delivered asynchronously to a Callback. Both overloads use
 * the same path and differ only in how the fields are supplied.
 */
package com.brilalor.datingapp.net.request.user;

import com.brilalor.datingapp.model.UserProfile;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AnswerQuestionRequest
{
    /**
     * These are the form field names; callers that build the map for the second overload use them
     * as keys.
     */
    static final String PARAM_USER_ID     = "user_id";
    static final String PARAM_QUESTION_KEY= "question_key";
    static final String PARAM_ANSWER     = "answer";

    @POST( "/user/answer" )
    @FormUrlEncoded
    public void answerQuestion( @Field( PARAM_USER_ID ) String userId, @Field( PARAM_QUESTION_KEY ) String questionKey,
                                @Field( PARAM_ANSWER ) String answer, Callback<UserProfile> callback );

    @POST( "/user/answer" )
    @FormUrlEncoded
    public void answerQuestion( @FieldMap Map<String, String> answerQuestionBody, Callback<UserProfile> callback );

}
