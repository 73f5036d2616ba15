/*
 * Carries the signed-in user's access token, uid, email, username and thumbnail URL across Binder
 * as a Parcelable. writeToParcel writes the five fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. LoginInterface's stub
 * writes the user and its proxy rebuilds it. The fields are set only at construction and are read
 * through the getters.
 */
package com.application.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user that the login service hands to a bound caller.
 */
public class SsoUser implements Parcelable {

    private String accessToken;
    private int uid;
    private String email;
    private String username;
    private String thumbUrl;

    public SsoUser(String accessToken, int uid, String email, String username, String thumbUrl) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.email = email;
        this.username = username;
        this.thumbUrl = thumbUrl;
    }

    /**
     * The reads must follow writeToParcel exactly (string, int, then three strings); reordering
     * either side shifts every later field into the wrong member.
     */
    protected SsoUser(Parcel in) {
        accessToken = in.readString();
        uid = in.readInt();
        email = in.readString();
        username = in.readString();
        thumbUrl = in.readString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeInt(uid);
        dest.writeString(email);
        dest.writeString(username);
        dest.writeString(thumbUrl);
    }

    @Override
    public int describeContents() {
        // 0 says the parceled contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; LoginInterface's Proxy calls createFromParcel after
     * it reads a non-zero marker.
     */
    public static final Creator<SsoUser> CREATOR = new Creator<SsoUser>() {
        @Override
        public SsoUser createFromParcel(Parcel in) {
            return new SsoUser(in);
        }

        @Override
        public SsoUser[] newArray(int size) {
            return new SsoUser[size];
        }
    };
}
