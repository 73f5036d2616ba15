/*
 * Row data for view type 2 built from one Restaurant2. Display fields are read once in the
 * constructor, so later changes to the restaurant show only through getRestaurant. The constructor
 * picks the locality text, builds the cost-for-two label and sets the offer flag.
 */
package com.application.zomato.activities.listicles.items;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.user.Rate;

/**
 * A restaurant row of a listicle, including its offer and promo texts.
 */

public class ListicleRestaurantItem extends BrandPageItem {

    private String thumbImage;

    private String name;

    private String locality;

    private String costForTwo;

    private boolean hasOffers;

    private String cuisines;

    private Rate userRating;

    private String establishmentType;

    private String offerText;

    private String promoText;

    private Restaurant2 restaurant;

    public ListicleRestaurantItem(final Restaurant2 res) {
        this.restaurant = res;
        thumbImage = res.getThumbimage();
        name = res.getName();
        locality = res.getLocality();
        establishmentType = res.getEstablishmentType();
        // The verbose locality replaces the plain one whenever it is not blank.
        if (!StringUtils.isBlank(res.getLocalityVerbose())) {
            locality = res.getLocalityVerbose();
        }

        cuisines = res.getCuisines();
        computeCostForTwo(res);
        userRating = res.getUserRating();
        offerText = res.getOfferText();
        promoText = res.getPromoText();
        // Both texts must be non-blank; an offer text with a blank promo text gives false.
        hasOffers = !StringUtils.isBlank(offerText) && !StringUtils.isBlank(promoText);
        viewType = 2;
    }

    public String getThumbUrl() {
        return thumbImage;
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

    public boolean hasOffers() {
        return hasOffers;
    }

    public String getCuisines() {
        return cuisines;
    }

    public Rate getUserRating() {
        return userRating;
    }


    /**
     * If the restaurant has no cost for two, costForTwo stays null; a value of 0 or less gives "".
     * Otherwise, for cft 500, a suffix currency formats "500 " plus the currency into
     * R.string.for_two. Any other currency formats the currency plus " 500".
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

    public String getEstablishmentType() {
        return establishmentType;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getPromoText() {
        return promoText;
    }
}
