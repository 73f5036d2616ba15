/*
 * Holds a titled list whose rows arrive wrapped, as {"item": {...}} entries that callers unwrap
 * with toListItem.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled list ({"title": ..., "items": [{"item": {...}}]}).
 */
public class ListResponse implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    /**
     * Starts empty, so a response with no items key still gives an empty list.
     */
    @Expose
    @SerializedName("items")
    ArrayList<ListItem.ListItemWrapper> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    /**
     * Returns the wrappers, not the rows; call toListItem on each to get the ListItem.
     */
    public ArrayList<ListItem.ListItemWrapper> getListItems() {
        return items;
    }
}
