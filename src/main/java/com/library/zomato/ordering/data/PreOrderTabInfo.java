package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Display texts for the pre-order tab: a title, three subtitle lines, an image URL and a support
 * block of title, subtitle and number, all strings read through getters only.
 */
public class PreOrderTabInfo implements Serializable {
    /**
     * No field has a default, so each getter returns null when its key is absent.
     */
    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("subtitle_first")
    String subtitleFirst;

    @Expose
    @SerializedName("subtitle_second")
    String subtitleSecond;

    @Expose
    @SerializedName("subtitle_third")
    String subtitleThird;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    @Expose
    @SerializedName("support_title")
    String zomatoSupportTitle;

    @Expose
    @SerializedName("support_subtitle")
    String zomatoSupportSubtitle;

    /**
     * Kept as a string, so the number's formatting, such as a leading plus or zero, stays exactly
     * as sent.
     */
    @Expose
    @SerializedName("support_number")
    String zomatoSupportNumber;

    public String getTitle() {
        return title;
    }

    public String getSubtitleFirst() {
        return subtitleFirst;
    }

    public String getSubtitleSecond() {
        return subtitleSecond;
    }

    public String getSubtitleThird() {
        return subtitleThird;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getZomatoSupportTitle() {
        return zomatoSupportTitle;
    }

    public String getZomatoSupportSubtitle() {
        return zomatoSupportSubtitle;
    }

    public String getZomatoSupportNumber() {
        return zomatoSupportNumber;
    }
}
