/*
 * Top of a parsed distance structure: a list of rows plus origin and destination address lists,
 * all empty by default when their keys are absent. Only rows is exposed; each DistanceRow holds
 * DistanceElement cells.
 */
package com.application.zomato.model.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceMatrix {
    @Expose
    @SerializedName("rows")
    private List<DistanceRow> rows = new ArrayList<>();

    @Expose
    @SerializedName("origin_addresses")
    private List<String> originAddresses = new ArrayList<>();

    @Expose
    @SerializedName("destination_addresses")
    private List<String> destinationAddresses = new ArrayList<>();

    public List<DistanceRow> getRows() {
        return rows;
    }
}
