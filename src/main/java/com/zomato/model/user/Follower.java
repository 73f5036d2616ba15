/*
 * Adds no fields to UserData, so it reads the same JSON as a user; FollowerWrapper reads {"user":
 * {...}}, and toFollower returns the inner follower, null when "user" is absent.
 */
package com.zomato.model.user;

import com.application.zomato.model.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user in a followers or following list.
 */
public class Follower extends UserData implements Serializable {


    public static class FollowerWrapper implements Serializable {

        @Expose
        @SerializedName("user")
        Follower user;

        public Follower toFollower() {
            return user;
        }
    }
}
