/*
 * Gson model for the chat config reply: a wrapper holding a response object whose chat_header
 * gives the banner text.
 */
package com.zomato.ui.android.e;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatConfig implements Serializable{
    @Expose
    @SerializedName("chat_header")
    String chatHeader="";


    public String getChatHeader() {
        return chatHeader;
    }

    public static class ChatConfigResponse implements Serializable{
        @Expose
        @SerializedName("response")
        ChatConfig response = new ChatConfig();

        public ChatConfig getResponse() {
            return response;
        }
    }

}
