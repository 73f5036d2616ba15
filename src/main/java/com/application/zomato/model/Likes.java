/*
 * Holds how many people liked a story or comment and who they are, as Gson reads them from the
 * count and likes keys.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The users who liked a story or a comment.
 */
public class Likes implements Serializable {

    @Expose
    @SerializedName("count")
    int count;

    /**
     * Starts empty, so getLikes returns a list even when the key is absent; count can be larger
     * than this list's size.
     */
    @Expose
    @SerializedName("likes")
    ArrayList<UserData> likes = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public ArrayList<UserData> getLikes() {
        return likes;
    }
}
