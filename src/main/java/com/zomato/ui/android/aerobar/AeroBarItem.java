/*
 * Holds one aerobar entry read by Gson from the JSON keys named in the @SerializedName
 * annotations, and exposes it only through getters. Two int fields act as flags, and the two
 * action texts are converted from HTML to plain text each time they are read.
 */
package com.zomato.ui.android.aerobar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;

import java.io.Serializable;

public class AeroBarItem implements Serializable {

    @Expose @SerializedName("icon")
    private String icon;

    @Expose @SerializedName("title")
    private String title;

    @Expose @SerializedName("description")
    private String description;

    @Expose @SerializedName("aerobar_id")
    private String aerobarId;

    @Expose @SerializedName("type")
    private int type;

    /**
     * Kept as an int from the JSON; isSecondIsActionIcon treats only the value 1 as true, so 0, 2
     * or a missing key (which leaves the default 0) all read as false.
     */
    @Expose @SerializedName("second_is_action_icon")
    private int secondIsActionIcon;

    @Expose @SerializedName("second_action_text")
    private String secondActionText;

    @Expose @SerializedName("second_deeplink")
    private String secondDeeplink;

    /**
     * Same rule as the second action flag: only 1 counts as true in isFirstIsActionIcon.
     */
    @Expose @SerializedName("first_is_action_icon")
    private int firstIsActionIcon;

    @Expose @SerializedName("first_action_text")
    private String firstActionText;

    @Expose @SerializedName("first_deeplink")
    private String firstDeeplink;

    @Expose @SerializedName("tap_deeplink")
    private String tapDeeplink;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAerobarId() {
        return aerobarId;
    }

    public int getType() {
        return type;
    }

    public boolean isSecondIsActionIcon() {
        return secondIsActionIcon == 1;
    }

    public String getSecondActionText() {
        // Converted on every call rather than once at load, so the field itself keeps the raw HTML
        // string from the JSON.
        return StringUtils.htmlToPlainText(secondActionText);
    }

    public String getSecondDeeplink() {
        return secondDeeplink;
    }

    public boolean isFirstIsActionIcon() {
        return firstIsActionIcon == 1;
    }

    public String getFirstActionText() {
        return StringUtils.htmlToPlainText(firstActionText);
    }

    public String getFirstDeeplink() {
        return firstDeeplink;
    }

    public String getTapDeeplink() {
        return tapDeeplink;
    }

}
