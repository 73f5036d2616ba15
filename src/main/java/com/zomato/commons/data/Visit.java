package com.zomato.commons.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's visit to a place (a "been there"); visits are equal when their ids are.
 */
public class Visit implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("res_id")
    int resId;

    @Expose
    @SerializedName("timestamp")
    long timestamp;

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Visit && ((Visit) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
