package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one button of a rating prompt; the action tells the prompts what a tap means.
 */
public class FeedbackButton implements Serializable {

    @SerializedName("button_text")
    @Expose
    private String buttonText;

    @SerializedName("button_color")
    @Expose
    private String buttonColor;

    @SerializedName("button_action")
    @Expose
    private int buttonAction;

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public int getButtonAction() {
        return buttonAction;
    }
}
