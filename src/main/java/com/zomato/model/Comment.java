/*
 * Holds a comment as its author, kept in an embedded FollowableUser, plus the comment text, mapped
 * to JSON through Gson field names. CommentWrapper unwraps a comment nested under the
 * "management_comment" key.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;
import com.zomato.data.user.FollowableUser;

import java.io.Serializable;

public class Comment implements Serializable {

    @Expose
    @SerializedName("user")
    FollowableUser user = new FollowableUser();
    @Expose
    @SerializedName("text")
    String text;

    /**
     * Writes the name and id into the user made by the field initializer rather than replacing
     * that object.
     */
    public Comment(String name, String text, int id) {
        user.setName(name);
        user.setId(id);
        this.text = text;
    }

    public String getUserName() {
        return user.get_name();
    }

    /**
     * Converts the stored markup to plain text on every call; the raw field itself is left
     * unchanged.
     */
    public String getText() {
        return StringUtils.htmlToPlainText(text);
    }

    public int getUserId() {
        return user.getId();
    }

    public static class CommentWrapper implements Serializable {
        @Expose @SerializedName("management_comment") Comment comment;

        public Comment getComment() {
            return comment;
        }

        public void setComment(Comment comment) {
            this.comment = comment;
        }
    }
}
