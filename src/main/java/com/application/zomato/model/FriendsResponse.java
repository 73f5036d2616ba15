/*
 * Carries the result of a friends request: status, message, a count text, a Facebook-post flag and
 * the three user lists in FriendLists. FriendsResponseWrapper matches JSON where this object sits
 * under a "response" key, and its getter returns null when that key is absent.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendsResponse implements Serializable {
    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("friends_count_string")
    String friendsCountString = "";

    /**
     * Kept as a string; it stays "0" when the key is absent.
     */
    @Expose
    @SerializedName("post_to_facebook_flag")
    String postToFacebookFlag = "0";

    @Expose
    @SerializedName("friends")
    FriendLists friends = new FriendLists();

    public String getPostToFacebookFlag() { return postToFacebookFlag; }

    public FriendLists getFriends() { return friends; }

    public String getMessage() { return message; }

    public String getStatus() { return status; }

    public static class FriendsResponseWrapper implements Serializable {
        @Expose
        @SerializedName("response")
        FriendsResponse response;

        public FriendsResponse getResponse() { return response; }
    }
}
