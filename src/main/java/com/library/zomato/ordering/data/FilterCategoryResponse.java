/*
 * Gson model of filter categories. Its helpers turn the category list into a map keyed by each
 * category's type. Response unwraps the {"response": {...}} envelope and builds the same map from
 * it.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FilterCategoryResponse implements Serializable {
    @Expose
    @SerializedName("categories")
    ArrayList<FilterCategory.Container> categoryContainers;

    /**
     * When two categories share a type, only the later one is kept. The list has no default, so it
     * must have been parsed before this is called.
     */
    public static HashMap<String, FilterCategory> getFiltersData(FilterCategoryResponse filterCategoryResponse) {
        HashMap<String, FilterCategory> result = new HashMap<String, FilterCategory>();
        for (FilterCategory.Container container : filterCategoryResponse.getCategoryContainers())
            result.put(container.getFilterCategory().getCategoryType(), container.getFilterCategory());
        return result;
    }

    public ArrayList<FilterCategory.Container> getCategoryContainers() {
        return categoryContainers;
    }

    public static class Response implements Serializable {
        @Expose
        @SerializedName("response")
        FilterCategoryResponse response;

        /**
         * Applies the same mapping to the wrapped response, which must be non-null.
         */
        public HashMap<String, FilterCategory> getFiltersData() {
            HashMap<String, FilterCategory> result = new HashMap<String, FilterCategory>();
            for (FilterCategory.Container container : response.getCategoryContainers())
                result.put(container.getFilterCategory().getCategoryType(), container.getFilterCategory());
            return result;
        }
    }
}
