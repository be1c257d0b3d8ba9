package com.brilalor.datingapp.net.request.marketplace;

import com.brilalor.datingapp.model.app.Promotions;

import retrofit.http.GET;

public interface PromotionRequest
{
    /**
     * Blocking; a failure is thrown as RetrofitError.
     */
    @GET( "/promotions" )
    public Promotions getPromotions();
}
