package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the booking type: a label and the option chosen for it.
 */
public class Mapping implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;

    @SerializedName("option_label")
    @Expose
    private String optionLabel;

    public String getLabel() {
        return label;
    }

    public String getOptionLabel() {
        return optionLabel;
    }
}
