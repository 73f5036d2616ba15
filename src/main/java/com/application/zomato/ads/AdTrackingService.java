package com.application.zomato.ads;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fires an ad's tracking pixel: a plain GET of the pixel's address (the answer is not read).
 */
public interface AdTrackingService {

    @GET
    Call<ResponseBody> trackPixel(@Url String url);
}
