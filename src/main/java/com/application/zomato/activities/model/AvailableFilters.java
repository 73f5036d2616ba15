/*
 * Gson-mapped, Serializable holder for the filter list read from the "available_filters" JSON key.
 * getFilters returns null when the key is absent.
 */
package com.application.zomato.activities.model;

import com.application.zomato.activities.brandpage.model.response.FilterData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represent filters json
 */

public class AvailableFilters implements java.io.Serializable {
    public AvailableFilters() {
    }

    @SerializedName("available_filters")
    @Expose
    private List<FilterData> filters = null;

    public List<FilterData> getFilters() {
        return filters;
    }
}
