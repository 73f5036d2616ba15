/*
 * Maps one filter value's id and display name from JSON. The id is a String, so callers compare
 * ids as text.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One value of a search filter.
 */
public class FilterItem implements Serializable {

    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
