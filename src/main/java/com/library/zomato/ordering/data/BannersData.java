/*
 * Gson model of three banner sections, each a list of ZBanner.Container wrappers with its own
 * title. getTopBanners, getNormalBanners and getRecommendedBanners unwrap a section into a new
 * list of ZBanner on each call and keep the server's order. getzTopBanners and setzTopBanners work
 * on the wrapper list itself.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BannersData implements Serializable {
    /**
     * Starts empty, so a response without this key gives an empty list from the unwrapping getter.
     */
    @Expose
    @SerializedName("top_banners")
    private ArrayList<ZBanner.Container> zTopBanners = new ArrayList<>();


    @Expose
    @SerializedName("normal_banners")
    private ArrayList<ZBanner.Container> zNormalBanners = new ArrayList<>();

    @Expose
    @SerializedName("recommended_banners")
    private ArrayList<ZBanner.Container> zRecommendedBanners = new ArrayList<>();

    @Expose
    @SerializedName("top_banners_title")
    private String topBannerTitle = "";


    @Expose
    @SerializedName("normal_banners_title")
    private String normalBannerTitle = "";

    @Expose
    @SerializedName("recommended_banners_title")
    private String recommendedBannerTitle = "";

    /**
     * Int flag read by getShouldMealsBeOnTop; only a value of 1 yields true.
     */
    @Expose
    @SerializedName("show_meals_on_top")
    private int shouldMealsBeOnTop = 0;

    /**
     * Builds a fresh list on each call, so adding or removing entries on the result leaves
     * zTopBanners unchanged.
     */
    public ArrayList<ZBanner> getTopBanners() {
        ArrayList<ZBanner> arrayList = new ArrayList<>();
        for(ZBanner.Container container : zTopBanners){
            arrayList.add(container.getBanner());
        }
        return arrayList;
    }
    public ArrayList<ZBanner> getNormalBanners() {
        ArrayList<ZBanner> arrayList = new ArrayList<>();
        for(ZBanner.Container container : zNormalBanners){
            arrayList.add(container.getBanner());
        }
        return arrayList;
    }

    public ArrayList<ZBanner> getRecommendedBanners() {
        ArrayList<ZBanner> arrayList = new ArrayList<>();
        for(ZBanner.Container container : zRecommendedBanners){
            arrayList.add(container.getBanner());
        }
        return arrayList;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<ZBanner.Container> getzTopBanners() {
        return zTopBanners;
    }

    public void setzTopBanners(ArrayList<ZBanner.Container> zTopBanners) {
        this.zTopBanners = zTopBanners;
    }

    public String getNormalBannerTitle() {
        return normalBannerTitle;
    }

    public String getRecommendedBannerTitle() {
        return recommendedBannerTitle;
    }

    public String getTopBannerTitle() {
        return topBannerTitle;
    }

    public boolean getShouldMealsBeOnTop() {
        return shouldMealsBeOnTop == 1;
    }
}
