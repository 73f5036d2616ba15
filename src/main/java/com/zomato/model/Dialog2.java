package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A confirmation the server asks the app to show: title, message and the two button texts.
 */
public class Dialog2 implements Serializable {

    @Expose @SerializedName("title") String title = "";
    @Expose @SerializedName("message") String message = "";
    @Expose @SerializedName("positive_button_text") String positiveButtonText = "";
    @Expose @SerializedName("negative_button_text") String negativeButtonText = "";

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
