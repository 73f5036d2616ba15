/*
 * Holds one user's id, name and thumbnail URL, filled by Gson from JSON; a Gson built to skip
 * fields without @Expose still reads these three.
 */
package com.application.zomato.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user in a tag/mention list.
 */
public class UserItem implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("thumb_image")
    String thumbUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Matches a JSON entry that nests the user under a "user" key; toUserItem returns that inner
     * object, or null when the key was absent.
     */
    public static class UserItemWrapper implements Serializable {

        @Expose
        @SerializedName("user")
        UserItem user;

        public UserItem toUserItem() {
            return user;
        }
    }
}
