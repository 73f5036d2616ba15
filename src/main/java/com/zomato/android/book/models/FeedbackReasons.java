package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one reason card of the rating prompt. The selection flag is kept on the client only.
 */
public class FeedbackReasons implements Serializable {

    @SerializedName("reason_id")
    @Expose
    private int reasonId;

    @SerializedName("reason_description")
    @Expose
    private String reasonDescription;

    @SerializedName("reason_type")
    @Expose
    private int reasonType;

    public int getReasonId() {
        return reasonId;
    }

    public String getReasonDescription() {
        return reasonDescription;
    }

    private boolean selection;

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }

    /**
     * Type 0 is a plain reason; any other type asks for the free text as well.
     */
    public boolean isReasonTypeNormal() {
        return reasonType == 0;
    }
}
