/*
 * Holds one collection as Gson reads it; CollectionWrapper and CollectionHolder follow the list
 * shape {"collections":[{"collection":{...}}]}, and toCollectionList strips the holder layer to
 * give plain collections.
 */
package com.zomato.model.restaurant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A curated collection of restaurants in a city.
 */
public class Collection implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    /**
     * The count the server reports; no restaurants are held here, so it is not checked against any
     * list.
     */
    @Expose
    @SerializedName("res_count")
    int resCount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getResCount() {
        return resCount;
    }

    public static class CollectionWrapper implements Serializable {

        @Expose
        @SerializedName("collections")
        ArrayList<CollectionHolder> collections = new ArrayList<>();

        /**
         * Builds a new list, one slot per holder in order; a null "collections" gives an empty
         * list, and a holder without "collection" adds null.
         */
        public ArrayList<Collection> toCollectionList() {
            ArrayList<Collection> list = new ArrayList<>();
            if (collections != null) {
                for (CollectionHolder holder : collections) {
                    list.add(holder.collection);
                }
            }
            return list;
        }
    }

    public static class CollectionHolder implements Serializable {

        @Expose
        @SerializedName("collection")
        Collection collection;
    }
}
