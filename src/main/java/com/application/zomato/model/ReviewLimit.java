/*
 * Holds the review limit state together with the banner text, link and colours that go with it, as
 * Gson fills them from JSON keys; the class only reads back its fields.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Whether the user may write more reviews today, and the message that says so.
 */
public class ReviewLimit implements Serializable {

    @Expose
    @SerializedName("limit_reached")
    boolean limitReached;

    @Expose
    @SerializedName("level")
    String level;

    @Expose
    @SerializedName("headline")
    String headline;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("link_text")
    String linkText;

    @Expose
    @SerializedName("action_url")
    String actionUrl;

    @Expose
    @SerializedName("bg_color")
    String backgroundColor;

    @Expose
    @SerializedName("highlight_color")
    String highlightColor;

    /**
     * False when "limit_reached" is missing, since the boolean then keeps its default.
     */
    public boolean isLimitReached() {
        return limitReached;
    }

    public String getLevel() {
        return level;
    }

    public String getHeadline() {
        return headline;
    }

    public String getMessage() {
        return message;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    /**
     * True only for a non-null, non-empty message: null and "" both give false, while a message of
     * spaces alone gives true.
     */
    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }
}
