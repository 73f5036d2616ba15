/*
 * Maps one child entry's id and name from JSON, and the nested wrapper unwraps a "children" array
 * into a list of these.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One child entry of a parent item (a sub-place or sub-category).
 */
public class ChildItem implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static class ChildItemWrapper implements Serializable {

        /**
         * Starts as an empty list, so a missing key gives an empty list rather than null, but an
         * explicit JSON null would still replace it.
         */
        @Expose
        @SerializedName("children")
        ArrayList<ChildItem> children = new ArrayList<>();

        /**
         * Hands back the live list and not a copy.
         */
        public ArrayList<ChildItem> toChildItems() {
            return children;
        }
    }
}
