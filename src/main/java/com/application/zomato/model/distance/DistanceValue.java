/*
 * A distance as display text plus a boxed Integer value; the value is null when absent, so
 * unboxing it to int then throws NullPointerException.
 */
package com.application.zomato.model.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistanceValue {
    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("value")
    private Integer value;

    public String getText() {
        return text;
    }

    public Integer getValue() {
        return value;
    }
}
