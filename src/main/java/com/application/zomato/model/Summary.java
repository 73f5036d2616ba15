/*
 * Gson fills one text and its count from "text" and "count"; when those keys are missing, the
 * count is 0 and the text is null.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A short text summary with its count.
 */
public class Summary implements Serializable {

    @Expose
    @SerializedName("text")
    String text;

    @Expose
    @SerializedName("count")
    int count;

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }
}
