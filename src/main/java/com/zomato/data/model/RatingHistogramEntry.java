/*
 * Holds one bar of a rating histogram as Gson reads it from JSON: its label, its numeric value and
 * its colour as a hex string. Code reads each field only through its getter.
 */
package com.zomato.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One bar of a rating histogram.
 */
public class RatingHistogramEntry implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("value")
    float value;

    @Expose
    @SerializedName("color")
    String colorHex;

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public String getColorHex() {
        return colorHex;
    }
}
