package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Text for a prompt with a title and two button labels, taken as sent from the reply; any missing
 * key leaves its getter returning null.
 */
public class HardPromptOneData implements Serializable {
    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("positive_button")
    String positiveButton;

    @Expose
    @SerializedName("negative_button")
    String negativeButton;

    public String getTitle() {
        return title;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }
}
