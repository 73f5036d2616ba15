/*
 * Pairs a count with a children list from one JSON answer. The count is read as sent, and nothing
 * here ties it to children.size(), so the two can differ.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parent's children with their count.
 */
public class ChildrenResponse implements Serializable {

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("children")
    ArrayList<ChildItem> children = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public ArrayList<ChildItem> getChildren() {
        return children;
    }
}
