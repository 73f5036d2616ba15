/*
 * Groups a user's collections into named lists, each with its own total, plus a paging offset. The
 * inner wrapper holds the JSON "response" object that these come in.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's collections, grouped by list ("me", "followed", ...), with each list's total.
 */
public class CollectionResponse implements Serializable {

    @Expose
    @SerializedName("collections")
    HashMap<String,ArrayList<CollectionItem>> collections = new HashMap<>();

    @Expose
    @SerializedName("total_count")
    HashMap<String,Integer> totalCount = new HashMap<>();

    @Expose
    @SerializedName("offset")
    int offset;

    public int getOffset() {
        return offset;
    }

    public ArrayList<CollectionItem> getCollections(String list) {
        // Returns null both when the map itself is null and when no list has that name, so callers
        // have to check the result for null.
        return collections == null ? null : collections.get(list);
    }

    public int getTotalCount(String list) {
        // A missing map or a missing key becomes 0. With totals {"me": 12}, this gives 12 for "me"
        // and 0 for "followed", and the null check also avoids unboxing a null Integer.
        Integer total = totalCount == null ? null : totalCount.get(list);
        return total == null ? 0 : total;
    }

    public static class CollectionResponseWrapper implements Serializable {

        @Expose
        @SerializedName("response")
        public CollectionResponse response;
    }
}
