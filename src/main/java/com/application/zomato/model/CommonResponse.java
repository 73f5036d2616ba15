package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import java.io.Serializable;

/**
 * The answer to a write action: status and message, and the changed object when the server sends
 * one (the followed user, the bookmarked restaurant, the liked photo, ...).
 */
public class CommonResponse implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    @Expose
    @SerializedName("review")
    Review2 review;

    @Expose
    @SerializedName("photo")
    Photo photo;

    @Expose
    @SerializedName("comment")
    ReviewComment comment;

    @Expose
    @SerializedName("user_collection")
    CollectionItem collection;

    @Expose
    @SerializedName("offer")
    DeliveryOffer offer;

    @Expose
    @SerializedName("profile_picture")
    ProfilePictureResult profilePicture;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * {status, message, the changed object}; the third slot is null when the answer carries none.
     */
    public Object[] toResultArray() {
        Object[] objects = {user, restaurant, review, photo, comment, collection, offer, profilePicture};
        for (Object object : objects) {
            if (object != null) {
                return new Object[]{status, message, object};
            }
        }
        return new Object[]{status, message, null};
    }

    public static class CommonResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        CommonResponse response;

        public Object[] getResponse() {
            return response.toResultArray();
        }
    }
}
