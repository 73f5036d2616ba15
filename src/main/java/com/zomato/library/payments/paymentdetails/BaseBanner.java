/*
 * Holds a banner as Gson reads it from JSON. Each string field defaults to an empty string, so its
 * getter returns "" rather than null for a banner built in code, and bannerId and resId default to
 * 0. Only the title and subtitle have setters; the other fields are read through their getters.
 */
package com.zomato.library.payments.paymentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promotional banner: its picture, title and subtitle, a tagline with its colour, and where a
 * tap leads (a deeplink, or a restaurant by id).
 */
public class BaseBanner implements Serializable {

    /**
     * Maps the JSON "id" key; this is the banner's own id, separate from resId, which comes from
     * "res_id".
     */
    @Expose
    @SerializedName("id")
    int bannerId;

    @Expose
    @SerializedName("type")
    String bannerType = "";

    @Expose
    @SerializedName("image")
    String bannerBackroundImage = "";

    @Expose
    @SerializedName("title")
    String title = "";

    @Expose
    @SerializedName("sub_title")
    String subTitle = "";

    @Expose
    @SerializedName("tagline")
    String tagline = "";

    /**
     * The background colour of the tagline, sent as a string beside the tagline text.
     */
    @Expose
    @SerializedName("tagline_bg_color")
    String taglineBgColor = "";

    @Expose
    @SerializedName("deeplink")
    String deeplink = "";

    /**
     * Stays 0 when the JSON has no "res_id", since int fields have no other default.
     */
    @Expose
    @SerializedName("res_id")
    int resId;

    public int getBannerId() {
        return bannerId;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getBannerBackroundImage() {
        return bannerBackroundImage;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Lets code replace the server's title after parsing; setSubTitle below does the same for the
     * subtitle.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTagline() {
        return tagline;
    }

    public String getTaglineBgColor() {
        return taglineBgColor;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getResId() {
        return resId;
    }
}
