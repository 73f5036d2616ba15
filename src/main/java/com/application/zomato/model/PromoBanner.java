/*
 * Describes a promotional banner as read by Gson: images, text, colors, alignment, a deeplink and
 * tracking data, all as raw strings except the TrackingData object. None of the fields has an
 * initializer, so any key missing from the JSON leaves its getter returning null. Only the
 * background color, title and subtitle have setters, which lets code override those three after
 * parsing while everything else stays as the server sent it.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoBanner implements Serializable {

    @Expose
    @SerializedName("bg_image")
    private String bgImage;
    @Expose
    @SerializedName("thumb_image")
    private String thumbImage;
    /**
     * Colors are kept as strings exactly as received. Nothing here parses or checks their format.
     */
    @Expose
    @SerializedName("bg_color")
    private String bgColor;
    @Expose
    @SerializedName("tag_title")
    private String tagTitle;
    @Expose
    @SerializedName("tag_text_color")
    private String tagTextColor;
    @Expose
    @SerializedName("tag_bg_color")
    private String tagBgColor;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("title_color")
    private String titleColor;
    @Expose
    @SerializedName("subtitle")
    private String subtitle;
    @Expose
    @SerializedName("subtitle_color")
    private String subtitleColor;
    /**
     * Passed through untouched; this class does not parse or check the deeplink.
     */
    @Expose
    @SerializedName("deeplink_url")
    private String deeplinkUrl;
    /**
     * A free-form string; the class defines no allowed values.
     */
    @Expose
    @SerializedName("alignment")
    private String alignment;
    @Expose
    @SerializedName("button_text")
    private String buttonText;
    @Expose
    @SerializedName("thumb_image_right")
    private String thumbImageRight;
    @Expose
    @SerializedName("bottom_image")
    private String bottomImage;
    /**
     * The only nested object; it is null when "tracking_data" is absent.
     */
    @Expose
    @SerializedName("tracking_data")
    private TrackingData trackingData;

    public String getBgImage() {
        return bgImage;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public String getTagTextColor() {
        return tagTextColor;
    }

    public String getTagBgColor() {
        return tagBgColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getThumbImageRight() {
        return thumbImageRight;
    }

    public String getBottomImage() {
        return bottomImage;
    }

    public TrackingData getTrackingData() {
        return trackingData;
    }
}
