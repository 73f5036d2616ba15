/*
 * Gson model of the brand page reply, with each field filled from the JSON key in its
 * SerializedName. getItems turns the restaurants list into RestaurantItem rows that all share the
 * reply's outlet_sorted_text and should_show_distance. HeaderViewData reads the brand restaurant,
 * colors, logo and OBP flag through the getters.
 */
package com.application.zomato.activities.brandpage.model.response;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.restaurant.RestaurantItem;
import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrandPageResponse {

    @Expose
    @SerializedName("num_found")
    private int numFound;

    @Expose
    @SerializedName("brand_page_restaurant")
    private Restaurant2 brandPageRestaurant;

    @Expose
    @SerializedName("brand_color")
    private String brandColor;

    @Expose
    @SerializedName("brand_dark_color")
    private String brandDarkColor;

    @Expose
    @SerializedName("outlet_display_text")
    private String outletDisplayText;

    @Expose
    @SerializedName("outlet_sorted_text")
    String sortedText;

    @Expose
    @SerializedName("ccp_image")
    String ccpImage;

    @Expose
    @SerializedName("brand_logo")
    private String brandLogo;

    @Expose
    @SerializedName("text_color")
    private String textColor;

    /**
     * A primitive boolean, so it reads as false when the key is absent.
     */
    @Expose
    @SerializedName("should_show_distance")
    boolean shouldShowDistance;

    public String getCcpImage() {
        return ccpImage;
    }

    public String getOutletDisplayText() {
        return outletDisplayText;
    }

    @Expose
    @SerializedName("restaurants")
    private List<Restaurant2> restaurants;

    public List<Restaurant2> getRestaurants() {
        return restaurants;
    }

    public int getNumFound() {
        return numFound;
    }

    /**
     * Arrives as an integer; isShowObp treats only 1 as true, so 0, 2 or an absent key all read as
     * false.
     */
    @Expose
    @SerializedName("should_show_obp")
    private int shouldShowObp;

    /**
     * Builds a new list on each call, with one RestaurantItem per restaurant in reply order. The
     * restaurants list must be non-null, because the for-each loop dereferences it.
     */
    public List<BrandPageItem> getItems() {
        ArrayList<BrandPageItem> items = new ArrayList<>();
        for (Restaurant2 restaurant: restaurants) {
            items.add(new RestaurantItem(restaurant, sortedText, shouldShowDistance));
        }
        return items;
    }

    public String getBrandColor() {
        return brandColor;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBrandDarkColor() {
        return brandDarkColor;
    }

    public boolean isShowObp() {
        return shouldShowObp == 1;
    }

    public Restaurant2 getBrandPageRestaurant() {
        return brandPageRestaurant;
    }
}
