/*
 * Gson reads two counters and the users who gave them; the counts come from the server apart from
 * the list and are never checked against its size.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Thanks and likes the user's content got.
 */
public class ThanksLikes implements Serializable {

    @Expose
    @SerializedName("thanks_count")
    int thanks;

    @Expose
    @SerializedName("likes_count")
    int likes;

    @Expose
    @SerializedName("users")
    ArrayList<UserData> users = new ArrayList<>();

    public int getThanksCount() {
        return thanks;
    }

    public int getLikesCount() {
        return likes;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }
}
