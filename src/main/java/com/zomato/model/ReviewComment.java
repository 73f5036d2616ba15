/*
 * Holds a comment as Gson reads it, with its author, tagged users, time and source; the setters
 * let code fill one field by field. ReviewCommentWrapper reads {"comment": {...}}, and its
 * toReviewComment gives the inner comment.
 */
package com.zomato.model;

import com.application.zomato.model.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A comment on a review, photo or story.
 */
public class ReviewComment implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    /**
     * The JSON key is "comment" here too, one level below the wrapper's "comment" key that holds
     * the whole object.
     */
    @Expose
    @SerializedName("comment")
    String text;

    /**
     * Starts empty, so getTaggedUsers is not null when the key is absent; setTaggedUsers replaces
     * the map outright.
     */
    @Expose
    @SerializedName("tagged_users")
    HashMap<Integer,String> taggedUsers = new HashMap<>();

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("timestamp")
    long timestamp;

    @Expose
    @SerializedName("source")
    String source;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<Integer,String> getTaggedUsers() {
        return taggedUsers;
    }

    public void setTaggedUsers(HashMap<Integer,String> taggedUsers) {
        this.taggedUsers = taggedUsers;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public static class ReviewCommentWrapper implements Serializable {

        @Expose
        @SerializedName("comment")
        ReviewComment comment;

        /**
         * Null when the wrapping object has no "comment" key.
         */
        public ReviewComment toReviewComment() {
            return comment;
        }
    }
}
