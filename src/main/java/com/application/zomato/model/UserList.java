/*
 * Models a list of users parsed by Gson, with a read-all text that defaults to empty. Each
 * UserEntry holds a raw name and a profile image; getDisplayName runs the name through
 * StringUtils.htmlToPlainText on every call rather than storing the converted text.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UserList implements Serializable {
    @Expose
    @SerializedName("users")
    ArrayList<UserEntry> users = new ArrayList<>();

    @Expose
    @SerializedName("read_all_text")
    String readAllText = "";

    public ArrayList<UserEntry> getUsers() { return users; }

    public class UserEntry implements Serializable {
        @Expose
        @SerializedName("name")
        String name;

        @Expose
        @SerializedName("profile_image")
        ProfilePictureResult profileImage;

        public ProfilePictureResult getProfileImage() { return profileImage; }

        public String getDisplayName() {
            return StringUtils.htmlToPlainText(name);
        }
    }
}
