/*
 * Holds a user profile as read by Gson from a "response" object. That covers status and message
 * strings, the id, name, counts, foodie level and color, thumbnail, access token and a verified
 * flag. UserProfileResponse unwraps the outer "response" key. Most fields default to "" or 0, so
 * getters return those when a key is absent; verified has no default and can be null.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @Expose
    @SerializedName("status")
    String status = "";
    @Expose
    @SerializedName("message")
    String message = "";
    @Expose
    @SerializedName("display_message")
    String displayMessage = "";
    @Expose
    @SerializedName("id")
    int userId = 0;
    @Expose
    @SerializedName("action")
    String action = "";
    @Expose
    @SerializedName("name")
    String name = "";
    @Expose
    @SerializedName("no_of_reviews")
    int noOfReviews = 0;
    @Expose
    @SerializedName("no_of_blog_posts")
    int noOfBlogPosts = 0;
    @Expose
    @SerializedName("no_of_followers")
    int noOfFollowers = 0;
    @Expose
    @SerializedName("foodie_level")
    String foodieLevel = "";
    @Expose
    @SerializedName("foodie_color")
    String foodieColor = "";
    @Expose
    @SerializedName("thumb")
    String thumb = "";
    @Expose
    @SerializedName("access_token")
    String accessToken = "";
    @Expose
    @SerializedName("is_verified")
    String verified;

    /**
     * Rewrites the stored field: a status equal to "failed" in any letter case becomes "0" and
     * stays that way for later calls. For example, "FAILED" gives "0", while "success" is returned
     * unchanged. A null status gives null, because equalsIgnoreCase(null) is false.
     */
    public String getStatus() {
        if ("failed".equalsIgnoreCase(status))
            status = "0";
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public int getUserId() {
        return userId;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public int getNoOfBlogPosts() {
        return noOfBlogPosts;
    }

    public int getNoOfFollowers() {
        return noOfFollowers;
    }

    public String getFoodieLevel() {
        return foodieLevel;
    }

    public String getFoodieColor() {
        return foodieColor;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the raw "is_verified" string, not a boolean, and null when the key was absent.
     */
    public String isVerified() {
        return verified;
    }


    public static class UserProfileResponse implements Serializable {
        @Expose
        @SerializedName("response")
        UserProfile response;

        public UserProfile getResponse() {
            return response;
        }
    }
}
