/*
 * Holds the parsed home-screen response: the two tab lists, the promo banner and the membership
 * block. Both lists start empty, so a response without those keys yields empty lists rather than
 * null. getCategories, getTabs and getData all return the same categories list, so a change
 * through one shows through the others.
 */
package com.application.zomato.main.homeWebview.model;

import com.application.zomato.main.homeWebview.data.HomeWebViewTab;
import com.application.zomato.model.PromoBanner;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.RedMembership;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The home screen's tabs and the banners around them (get_parent_categories.json).
 */
public class CategoryResult implements Serializable {

    @Expose
    @SerializedName("categories")
    ArrayList<HomeWebViewTab> categories = new ArrayList<>();

    @Expose
    @SerializedName("sub_categories")
    ArrayList<HomeWebViewTab> subCategories = new ArrayList<>();

    /**
     * Null when the response has no promo_banner.
     */
    @Expose
    @SerializedName("promo_banner")
    PromoBanner promoBanner;

    @Expose
    @SerializedName("red_membership")
    RedMembership redMembership;

    public ArrayList<HomeWebViewTab> getCategories() {
        return categories;
    }

    public ArrayList<HomeWebViewTab> getTabs() {
        return categories;
    }

    public ArrayList<HomeWebViewTab> getData() {
        return categories;
    }

    public ArrayList<HomeWebViewTab> getSubCategories() {
        return subCategories;
    }

    public PromoBanner getPromoBanner() {
        return promoBanner;
    }

    public RedMembership getRedMembership() {
        return redMembership;
    }
}
