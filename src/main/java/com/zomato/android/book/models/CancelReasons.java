/*
 * Holds the server's settings for the popup that asks why a booking is being cancelled: three
 * on/off flags, the heading, placeholder, button and highlight texts and colours, and the Reason
 * cards the user picks from. Each flag getter compares the raw int with 1.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model for the cancellation reasons popup of a booking. The int flags are read through boolean getters.
 */
public class CancelReasons implements Serializable {

    /**
     * Kept as the raw number the server sends; shouldShowPopup at the end of the class turns it
     * into a boolean.
     */
    @SerializedName("should_show_popup")
    @Expose
    private int showPopup;

    @SerializedName("is_multiple")
    @Expose
    private int multiple;

    @SerializedName("options_mandatory")
    @Expose
    private int optionsMandatory;

    @SerializedName("heading")
    @Expose
    private String heading;

    @SerializedName("other_placeholder_text")
    @Expose
    private String otherPlaceholderText;

    @SerializedName("bottom_button_text")
    @Expose
    private String bottomButtonText;

    @SerializedName("bottom_button_color")
    @Expose
    private String bottomButtonColor;

    @SerializedName("reason_selected_color")
    @Expose
    private String reasonSelectedColor;

    /**
     * Gson leaves this null when the "reasons" key is absent, because the field has no
     * initializer, so getCancelReasonItems can return null rather than an empty list.
     */
    @SerializedName("reasons")
    @Expose
    private ArrayList<Reason> cancelReasonItems;

    public boolean isMultiple() {
        // Only exactly 1 counts as true. 0, any other number such as 2, and a missing key (Gson
        // leaves the int at 0) all read as false.
        return multiple == 1;
    }

    public boolean isOptionsMandatory() {
        return optionsMandatory == 1;
    }

    public String getHeading() {
        return heading;
    }

    public String getOtherPlaceholderText() {
        return otherPlaceholderText;
    }

    public String getBottomButtonText() {
        return bottomButtonText;
    }

    public String getBottomButtonColor() {
        return bottomButtonColor;
    }

    public String getReasonSelectedColor() {
        return reasonSelectedColor;
    }

    public ArrayList<Reason> getCancelReasonItems() {
        return cancelReasonItems;
    }

    public boolean shouldShowPopup() {
        return showPopup == 1;
    }
}
