/*
 * Gson model of a search response: a restaurant list, a cuisine id string, an integer has_total
 * value, one banner and a list of banners. Each field is bound to its JSON key through
 * @SerializedName and marked @Expose. The outer class and the nested Banner both implement
 * Serializable. Callers can grow the restaurant list with addRestaurants and overwrite has_total
 * and cuisine ids after parsing. Banner adds a selected flag that the UI toggles, which carries no
 * JSON mapping annotation.
 */
package com.application.zomato.red.screens.search;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResponse implements Serializable{

    /**
     * The key is stored as an int, not a boolean, and is returned unchanged by getHasTotal.
     */
    @Expose
    @SerializedName("has_total")
    private int hasTotal;

    @Expose
    @SerializedName("cuisine_ids")
    private String cuisineIds;


    @Expose
    @SerializedName("restaurants")
    private ArrayList<Restaurant2> restaurants;

    @Expose
    @SerializedName("banner_object")
    private Banner banner;

    @Expose
    @SerializedName("banners")
    private ArrayList<Banner> banners;


    public int getHasTotal() {
        return hasTotal;
    }

    public ArrayList<Restaurant2> getRestaurants() {
        return restaurants;
    }

    public String getCuisineIds() {
        return cuisineIds;
    }

    public void setHasTotal(int hasTotal) {
        this.hasTotal = hasTotal;
    }


    /**
     * The list is created lazily, so this also works when the JSON had no restaurants key. Items
     * are appended in order and duplicates are kept. ArrayList.addAll throws NullPointerException
     * on a null argument.
     */
    public void addRestaurants(ArrayList<Restaurant2> tempRestaurants){
        if(restaurants==null){
            restaurants = new ArrayList<>();
        }
        restaurants.addAll(tempRestaurants);
    }

    public void setCuisineIds(String cuisineIds) {
        this.cuisineIds = cuisineIds;
    }

    public Banner getBanner(){
        return banner;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    /**
     * A banner entry for the search list. Because it has a no-argument constructor, Gson keeps the
     * field initializers for any key missing from the JSON, so absent strings stay empty and
     * slot_number stays 0.
     */
    public static class Banner extends BrandPageItem implements Serializable {
        @Expose
        @SerializedName("banner_id")
        private int bannerId;

        @Expose
        @SerializedName("banner_type")
        private String bannerType = "";

        @Expose
        @SerializedName("slot_number")
        private int slotNumber = 0;

        @Expose
        @SerializedName("title")
        private String title = "";

        @Expose
        @SerializedName("subtitle")
        private String subtitle = "";

        @Expose
        @SerializedName("img_url")
        private String imgUrl = "";

        @Expose
        @SerializedName("deeplink")
        private String deeplink = "";

        @Expose
        @SerializedName("red_res_obj")
        private Restaurant2 redResObj;

        private boolean selected = false;

        public Banner(){

        }

        /**
         * Copies the six display fields and clears selected. bannerId and redResObj are not
         * copied, so the copy keeps their defaults of 0 and null.
         */
        public Banner(Banner item){
            this.bannerType = item.getBannerType();
            this.slotNumber = item.getSlotNumber();
            this.title = item.getTitle();
            this.subtitle = item.getSubtitle();
            this.imgUrl = item.getImgUrl();
            this.deeplink = item.getDeeplink();

            this.selected = false;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getBannerType() {
            return bannerType;
        }

        public int getSlotNumber() {
            return slotNumber;
        }

        public Restaurant2 getRedResObj() {
            return redResObj;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getBannerId() {
            return bannerId;
        }
    }

}
