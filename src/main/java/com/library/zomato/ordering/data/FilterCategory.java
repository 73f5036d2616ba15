/*
 * One filter group from the server: its type, display name and a list of FilterParams options.
 * Container unwraps the group from a "category" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class FilterCategory implements Serializable {
    @Expose
    @SerializedName("type")
    String categoryType;

    @Expose
    @SerializedName("name")
    String categoryName;

    /**
     * Starts empty so a reply without "params" still gives a list to iterate; an explicit JSON
     * null replaces it with null.
     */
    @Expose
    @SerializedName("params")
    ArrayList<FilterParams> paramsList = new ArrayList<>();

    public String getCategoryType() {
        return categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<FilterParams> getParamsList() {
        return paramsList;
    }

    public void setParamsList(ArrayList<FilterParams> paramsList) {
        this.paramsList = paramsList;
    }

    /**
     * Gson fills the pre-built FilterCategory when "category" is present, so getFilterCategory is
     * non-null unless that key holds null.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("category")
        FilterCategory filterCategory = new FilterCategory();

        public FilterCategory getFilterCategory() {
            return filterCategory;
        }
    }
}
