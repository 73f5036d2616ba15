/*
 * Groups the users from one friends response into three lists by relation: followed, not followed
 * and not signed up. Each list starts empty, so an absent key yields an empty list; only the
 * not-followed list has a reader.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendLists implements Serializable {
    @Expose
    @SerializedName("following")
    ArrayList<UserData> following = new ArrayList<>();

    @Expose
    @SerializedName("not_following")
    ArrayList<UserData> notFollowing = new ArrayList<>();

    @Expose
    @SerializedName("not_signed_up")
    ArrayList<UserData> notSignedUp = new ArrayList<>();

    public ArrayList<UserData> getNotFollowing() { return notFollowing; }
}
