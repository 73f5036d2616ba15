/*
 * Retrofit endpoint that POSTs the given body to /v2/change_password, adds the map entries as
 * query parameters and parses the reply as ChangePasswordResponse.
 */
package com.application.zomato.settings.account.changePassword.network;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ChangePasswordApi {

    @POST("/v2/change_password")
    Call<ChangePasswordResponse> changePassword(@Body RequestBody text,
                                               @QueryMap Map<String, String> params);

}
