/*
 * Carries a contact's title, description line and call number from JSON. The number is kept as a
 * String, so its formatting, such as a leading plus sign or spaces, stays as sent.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Whom to call about something: a title, a line and the number.
 */
public class ContactInfo implements Serializable {

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("call_number")
    String callNumber;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallNumber() {
        return callNumber;
    }
}
