/*
 * Retrofit definition of the GET that fetches chat config for one chat type plus the shared
 * request parameters.
 */
package com.zomato.ui.android.e;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ChatConfigApi {
    @GET("order/ordering_config/chat_config.json?")
    Call<ChatConfig.ChatConfigResponse> getChatConfig(@Query("chat_type") String chatType, @QueryMap Map<String, String> params);
}
