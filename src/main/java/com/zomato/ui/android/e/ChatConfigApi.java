package com.zomato.ui.android.e;

import d.b_2;
import d.b.f;
import d.b.t;
import d.b.u;

import java.util.Map;

/**
 * Takes the chat_type string from ChatConfigLoader together with the default request parameters.
 */
public interface ChatConfigApi {
    @f(a = "order/ordering_config/chat_config.json?")
    b_2<ChatConfig.ChatConfigResponse> getChatConfig(@t(a = "chat_type") String chatType, @u Map<String, String> params);
}
