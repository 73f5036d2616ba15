package com.zomato.resources.models;

import java.io.Serializable;

/**
 * Who asked to follow: the follower's id, name and picture, kept on the followed user's profile
 * until the server answers.
 */
public class FollowRequest implements Serializable {

    private final int userId;
    private final String name;
    private final String thumbImage;

    public FollowRequest(int userId, String name, String thumbImage) {
        this.userId = userId;
        this.name = name;
        this.thumbImage = thumbImage;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getThumbImage() {
        return thumbImage;
    }
}
