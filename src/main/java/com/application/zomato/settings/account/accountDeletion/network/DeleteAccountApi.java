package com.application.zomato.settings.account.accountDeletion.network;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface DeleteAccountApi {

    /**
     * Posts the form with the reason and the comment. params go as query parameters.
     */
    @POST("/v2/delete_account")
    Call<DeleteAccountResponse> deleteAccount(@Body RequestBody form,
                                              @QueryMap Map<String, String> params);
}
