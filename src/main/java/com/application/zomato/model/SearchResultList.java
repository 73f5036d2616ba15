/*
 * Gson reads search results from the "results" key; toSearchResults returns the same list object,
 * not a copy, so any edits to it show here too.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.resources.SearchResultItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * {"results": [...]}
 */
public class SearchResultList implements Serializable {

    @Expose
    @SerializedName("results")
    ArrayList<SearchResultItem> results = new ArrayList<>();

    public ArrayList<SearchResultItem> toSearchResults() {
        return results;
    }
}
