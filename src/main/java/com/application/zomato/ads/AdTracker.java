package com.application.zomato.ads;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Reports an ad impression or tap by calling the tracking URL the ad names.
 */
public interface AdTracker {

    @GET
    Call<ResponseBody> trackUrl(@Url String url);
}
