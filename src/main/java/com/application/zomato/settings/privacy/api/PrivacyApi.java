/*
 * Retrofit endpoint that POSTs the privacy form body to /v2/privacy_settings, adding the common
 * parameters as query-string entries.
 */
package com.application.zomato.settings.privacy.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface PrivacyApi {

    @POST("/v2/privacy_settings")
    Call<PrivacyResponse> updatePrivacySettings(@Body RequestBody formRequest,
                                                @QueryMap Map<String, String> commonParams);
}
