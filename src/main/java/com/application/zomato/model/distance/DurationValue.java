/*
 * A duration shaped like DistanceValue: display text plus a boxed Integer that is null when
 * absent, so unboxing it then throws NullPointerException.
 */
package com.application.zomato.model.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DurationValue {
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
