/*
 * Turns a BrandPageResponse plus a location string into the strings and flags the brand page
 * header shows. The constructor copies name, colors, logo and OBP data from the response and its
 * restaurant. It then builds a cost line and a cuisines line through the private builders.
 * buildCostText falls back to buildPriceRange when cost for two is not to be shown. A filled
 * header gets viewType 1, the same number SortFilterItem uses for non-sort filters.
 */
package com.application.zomato.activities.brandpage.model.header;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.response.BrandPageResponse;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.ResourceUtils;

public class HeaderViewData extends BrandPageItem {

    String brandName;
    String outletCount;
    String brandLogo;
    private String brandColor;
    String textColor;
    String obpUrl;
    boolean showObp;
    String costText;
    String cuisinesText;
    String locationText;

    /**
     * With a null response every field stays null, showObp stays false and viewType keeps its
     * default of 0. A null restaurant leaves the name and OBP url null and makes both built texts
     * empty.
     */
    public HeaderViewData(BrandPageResponse brandPageResponse, String locationText) {
        super();
        if (brandPageResponse != null) {
            if(brandPageResponse.getBrandPageRestaurant() != null){
                this.brandName = brandPageResponse.getBrandPageRestaurant().getName();
            }

            // String.valueOf turns a null display text into the four-letter string "null" rather
            // than null.
            this.outletCount = String.valueOf(brandPageResponse.getOutletDisplayText());
            this.brandLogo = brandPageResponse.getBrandLogo();
            this.brandColor = brandPageResponse.getBrandColor();
            this.textColor = brandPageResponse.getTextColor();
            if(brandPageResponse.getBrandPageRestaurant() != null) {
                this.obpUrl = brandPageResponse.getBrandPageRestaurant().getObpUrl();
            }

            this.showObp = brandPageResponse.isShowObp();

            this.costText = buildCostText(brandPageResponse.getBrandPageRestaurant());
            this.cuisinesText = buildCuisines(brandPageResponse.getBrandPageRestaurant());
            this.locationText = locationText;

            viewType = 1;
        }
    }

    public String getBrandName() {
        return brandName;
    }

    public String getOutletCount() {
        return outletCount;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandColor() {
        return brandColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getObpUrl() {
        return obpUrl;
    }

    public boolean isShowObp() {
        return showObp;
    }

    public String getCostText() {
        return costText;
    }

    public String getCuisinesText() {
        return cuisinesText;
    }

    public String getLocationText() {
        return locationText;
    }

    /**
     * Returns "" for a null restaurant, or when cost for two is enabled but not above zero.
     * Otherwise the amount and currency are joined by a space, with the currency last when
     * isCurrencySuffix is true and first otherwise, and passed to the for_two string resource.
     */
    private String buildCostText(Restaurant2 restaurant) {
        String costText = "";
        if (restaurant == null) {
            return costText;
        }
        if (restaurant.shouldShowCostForTwo()) {
            if (restaurant.getCft() > 0.0) {
                if (restaurant.isCurrencySuffix()) {
                    costText = ResourceUtils.getFormattedString(R.string.for_two, restaurant.getCft() + " " + restaurant.getCurrency());
                } else {
                    costText = ResourceUtils.getFormattedString(R.string.for_two, restaurant.getCurrency() + " " + restaurant.getCft());
                }
            }
        } else {
            costText = buildPriceRange(restaurant.getCountryID(), restaurant.getPriceRange());
        }


        return costText;
    }

    /**
     * Yields "" when the restaurant or its establishments list is null, and only the cuisines when
     * the list is empty. Otherwise it joins the first establishment, " - " and the cuisines, so
     * ["Cafe"] and "Italian" give "Cafe - Italian".
     */
    private String buildCuisines(Restaurant2 restaurant) {
        String cuisinesText = "";
        if (restaurant == null) {
            return cuisinesText;
        }
        if (restaurant.getEstablishments() != null) {
            if (restaurant.getEstablishments().isEmpty()) {
                cuisinesText = restaurant.getCuisines();
            } else {
                cuisinesText = restaurant.getEstablishments().get(0) + " - " + restaurant.getCuisines();
            }
        }
        return cuisinesText;
    }

    /**
     * Fills the four slots of the restaurant_price_range resource with the symbol, one slot per
     * price level: priceRange 2 gives symbol, symbol, "", "". Country ids 1 and 215 replace the
     * default "$" with another symbol string. A priceRange outside 1 to 4, such as 0 or 5, keeps
     * the all-four result from the first format call.
     */
    private String buildPriceRange(int countryID, int priceRange) {
        String ratingColor = "";
        String currencySymbol = "$";
        if (countryID == 1) {
            currencySymbol = "r";
        } else if (countryID == 215) {
            currencySymbol = "1";
        }
        for (int i = 0; i < priceRange; i++) {
            ratingColor = ratingColor + currencySymbol;
        }

        String priceRange1Currency = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, currencySymbol, currencySymbol, currencySymbol);

        if (priceRange == 1) {
            priceRange1Currency = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, "", "",
                    "");
        } else if (priceRange == 2) {
            priceRange1Currency = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, currencySymbol,
                    "", "");
        } else if (priceRange == 3) {
            priceRange1Currency = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, currencySymbol,
                    currencySymbol, "");
        } else if (priceRange == 4) {
            priceRange1Currency = ResourceUtils.getFormattedString(R.string.restaurant_price_range, currencySymbol, currencySymbol,
                    currencySymbol, currencySymbol);
        }
        return priceRange1Currency;
    }
}
