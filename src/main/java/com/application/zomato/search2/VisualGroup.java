/*
 * Describes one group of results, read from JSON by id and title, with a list of items of any type
 * that getItems creates on first access, so that getter never returns null.
 */
package com.application.zomato.search2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VisualGroup implements Serializable {

    /**
     * Stays -1 when the JSON has no id.
     */
    @Expose
    @SerializedName("id")
    private int groupId = -1;

    @Expose
    @SerializedName("title")
    private String title = "";

    private ArrayList<Object> items;

    public int getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Object> getItems() {

        if (items == null) {
            items = new ArrayList<>();
        }
        return items;

    }
}
