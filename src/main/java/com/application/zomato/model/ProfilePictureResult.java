/*
 * Holds the picture links the server returns after a profile picture upload, in thumbnail, small
 * and large sizes, and whether a thumbnail exists.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The user's picture after an upload (uploadprofilepicture.json).
 */
public class ProfilePictureResult implements Serializable {

    @Expose
    @SerializedName("thumb_url")
    String thumbUrl;

    @Expose
    @SerializedName("small_url")
    String smallUrl;

    @Expose
    @SerializedName("large_url")
    String largeUrl;

    /**
     * False when the key is absent, as with any missing boolean; the thumbnail link can still be
     * present either way.
     */
    @Expose
    @SerializedName("thumb_exists")
    boolean thumbExists;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public boolean isThumbExists() {
        return thumbExists;
    }
}
