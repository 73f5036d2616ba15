/*
 * Extends BaseBanner with a menu item, a restaurant and a third-level subtitle, which Gson reads
 * from item_object, restaurant and sub_sub_title. Container wraps one banner under the banner key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.paymentdetails.BaseBanner;

import java.io.Serializable;

public class ZBanner extends BaseBanner {

    @Expose
    @SerializedName("item_object")
    private ZMenuItem menuItem;

    @Expose
    @SerializedName("restaurant")
    private Restaurant restaurant;

    /**
     * Defaults to "", so a banner without this key returns an empty string rather than null.
     */
    @Expose
    @SerializedName("sub_sub_title")
    private String subSubTitle = "";

    public ZMenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(ZMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public String getSubSubTitle() {
        return subSubTitle;
    }

    public void setSubSubTitle(String subSubTitle) {
        this.subSubTitle = subSubTitle;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    /**
     * Starts with an empty ZBanner, so getBanner is non-null when the banner key is missing from
     * the JSON.
     */
    public static class Container implements Serializable {

        @Expose
        @SerializedName("banner")
        private ZBanner banner = new ZBanner();

        public ZBanner getBanner() {
            return banner;
        }

        public void setBanner(ZBanner banner) {
            this.banner = banner;
        }
    }
}
