/*
 * One row of the matrix: its DistanceElement cells in JSON order, or an empty list when "elements"
 * is absent.
 */
package com.application.zomato.model.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceRow {
    @Expose
    @SerializedName("elements")
    private List<DistanceElement> elements = new ArrayList<>();

    public List<DistanceElement> getElements() {
        return elements;
    }
}
