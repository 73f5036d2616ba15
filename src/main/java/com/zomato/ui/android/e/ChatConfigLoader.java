/*
 * Requests the chat config for one chat type and sets the returned header as the Hotline
 * conversation banner. fetchChatConfig builds the Retrofit call with the query value from
 * getChatTypeName. It reports onAPICallStarted synchronously, then enqueues the call, and the
 * reply is handled in Retrofit's callback.
 */
package com.zomato.ui.android.e;

import android.content.Context;

import com.freshdesk.hotline.Hotline;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatConfigLoader {

    public static void fetchChatConfig(final Context context, final ChatConfigCallback callback, final ChatType chatType){
        ChatConfigApi api = ServiceFactory.createService(ChatConfigApi.class);
        Call<ChatConfig.ChatConfigResponse> call = api.getChatConfig(
                getChatTypeName(chatType),
                ApiParams.getDefaultParams());
        // Reported before enqueue, so the caller sees the start even though the request runs
        // asynchronously.
        callback.onAPICallStarted(chatType);

        call.enqueue(new Callback<ChatConfig.ChatConfigResponse>() {
            @Override
            public void onResponse(Call<ChatConfig.ChatConfigResponse> call, Response<ChatConfig.ChatConfigResponse> response) {
                // A reply with no body, such as an HTTP error where Retrofit leaves the body null,
                // skips both the banner update and onAPICallFinished. A network failure reaches
                // onFailure, which reports nothing.
                if (response != null && response.body() != null) {
                    ChatConfig chatConfig= response.body().getResponse();
                    if(chatConfig != null) {
                        // Blank headers such as "  " clear the banner with an empty string instead
                        // of showing whitespace.
                        if(chatConfig.getChatHeader() != null && chatConfig.getChatHeader().trim().length() > 0){
                            Hotline.setConversationBannerMessage(context.getApplicationContext(), chatConfig.getChatHeader());
                        } else {
                            Hotline.setConversationBannerMessage(context.getApplicationContext(), "");
                        }
                    }
                    // Reported after the banner is set, and also when the response object itself
                    // was null.
                    callback.onAPICallFinished(chatType);
                }
            }

            @Override
            public void onFailure(Call<ChatConfig.ChatConfigResponse> call, Throwable t) {
            }
        });
    }


    /**
     * Maps each constant to its query value: RED to red, ORDER to order, TABLE_RESERVATION to
     * table_reservation. The default branch also yields order. A null chatType throws
     * NullPointerException at the switch.
     */
    private static String getChatTypeName(ChatType chatType) {
        String chatTypeName;
        switch (chatType) {
            case RED:
                chatTypeName = "red";
                break;

            case ORDER:
                chatTypeName = "order";

                break;
            case TABLE_RESERVATION:
                chatTypeName = "table_reservation";

                break;

            default:
                chatTypeName = "order";
                break;
        }
        return chatTypeName;
    }
}
