/*
 * Row data for view type 1, a sponsored restaurant, built from one Restaurant2. It follows the
 * same rules as ListicleRestaurantItem but has no offer or promo text. Display fields are read
 * once in the constructor. The adapter's sponsored holder binds it with the click provider.
 */
package com.application.zomato.activities.listicles.items;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.user.Rate;

public class SponsoredRestaurantItem extends BrandPageItem {

    private String thumbUrl;

    private String name;

    private String locality;

    private String costForTwo;

    private String cuisines;

    private String establishmentType;

    private Rate userRating;

    private Restaurant2 restaurant;

    public  SponsoredRestaurantItem (final Restaurant2 res) {
        this.restaurant = res;
        thumbUrl = res.getThumbimage();
        name = res.getName();
        locality = res.getLocality();
        establishmentType = res.getEstablishmentType();
        // The non-blank verbose locality takes precedence over the plain locality.
        if (!StringUtils.isBlank(res.getLocalityVerbose())) {
            locality = res.getLocalityVerbose();
        }

        cuisines = res.getCuisines();
        computeCostForTwo(res);
        userRating = res.getUserRating();
        // 1 is the type the adapter maps to the sponsored row holder.
        viewType = 1;
    }


    /**
     * costForTwo stays null without a cost for two and becomes "" for a cft of 0 or less.
     * Otherwise the amount and currency are joined with a space, with the currency after the
     * amount only when isCurrencySuffix is true.
     */
    void computeCostForTwo(final Restaurant2 res) {
        String currency = "";

        if (res != null) {
            currency = res.getCurrency();
        }
        if (!res.hasCostForTwo())
            return;

        int cft = res.getCft();
        if (cft <= 0) {
            costForTwo = "";
            return;
        }
        if (res.isCurrencySuffix()) {

            this.costForTwo = ResourceUtils.getFormattedString(R.string.for_two, String.valueOf(cft) + " " + currency);
        }
        else {
            costForTwo = ResourceUtils.getFormattedString(R.string.for_two, currency + " " + String.valueOf(cft));
        }

    }

    public String getThumbUrl() {
        return thumbUrl;
    }



    public String getName() {
        return name;
    }

    public String getLocality() {
        return locality;
    }

    public String getCostForTwo() {
        return costForTwo;
    }



    public String getCuisines() {
        return cuisines;
    }

    public Rate getUserRating() {
        return userRating;
    }



    public String getEstablishmentType() {
        return establishmentType;
    }



    public Restaurant2 getRestaurant() {
        return restaurant;
    }

}
