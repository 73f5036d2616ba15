package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The table-booking callout of a restaurant's call sheet: whether booking is offered, and the
 * callout's title, description and button text.
 */
public class BookingInfo implements Serializable {

    @Expose
    @SerializedName("is_available")
    boolean available;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("button_text")
    String buttonText;

    public boolean isAvailable() {
        return available;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }
}
