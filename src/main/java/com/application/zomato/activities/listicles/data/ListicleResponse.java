/*
 * Gson model of one listicle page: its title data, its restaurant lists, and the filters inherited
 * from AvailableFilters that SectionedItemList splits into sections. The two item getters turn the
 * raw Restaurant2 lists into row items. Before wrapping each restaurant they set its distance text
 * from the app's current position. Each getter call builds a fresh list and writes the distance
 * again on the same Restaurant2 objects.
 */
package com.application.zomato.activities.listicles.data;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;
import com.application.zomato.activities.listicles.items.SponsoredRestaurantItem;
import com.application.zomato.activities.model.AvailableFilters;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListicleResponse extends AvailableFilters {

    @SerializedName("total_count")
    @Expose
    private int totalCount;

    @SerializedName("deeplink")
    @Expose
    private String deeplink;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("restaurants")
    @Expose
    private List<Restaurant2> restaurants;

    @SerializedName("paid_restaurants")
    @Expose
    private List<Restaurant2> paidRestaurants;

    @SerializedName("see_all_text")
    @Expose
    private String seeAllText;

    public int getTotalCount() {
        return totalCount;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns null, not an empty list, when the response had no restaurants field; ListicleLoader
     * treats both as failure.
     */
    public List<BrandPageItem> getRestaurantItems() {
        List<BrandPageItem> items = null;
        if (restaurants != null) {
            items = new ArrayList<>();
            for (Restaurant2 res : restaurants) {
                enrichWithDistance(res);
                items.add(new ListicleRestaurantItem(res));
            }
        }
        return items;
    }

    /**
     * Same contract as getRestaurantItems, but it wraps each entry as a SponsoredRestaurantItem,
     * which is view type 1.
     */
    public List<BrandPageItem> getPaidRestaurantItems() {
        List<BrandPageItem> items = null;
        if (paidRestaurants != null) {
            items = new ArrayList<>();
            for (Restaurant2 res : paidRestaurants) {
                enrichWithDistance(res);
                items.add(new SponsoredRestaurantItem(res));
            }
        }
        return items;
    }

    /**
     * Does nothing without an app instance, and leaves the distance unchanged when coordinates
     * exist but city info is null.
     */
    private void enrichWithDistance(final Restaurant2 res) {
        ZomatoApp app = ZomatoApp.getInstance();
        if(app != null) {
            CityInfo info = app.getCityDetails(app.cityId);
            // A coordinate of exactly 0 on either axis counts as unknown and clears the distance
            // to "".
            if (res.getLatitude() != 0 && res.getLongitude() != 0) {
                final double dist = AppUtils.haversineDistance(res.getLatitude(), res.getLongitude(), app.latitude, app.longitude);
                if (info != null) {
                    // The haversine result is multiplied by 1000 before formatting, so 2.5 is
                    // passed as 2500 along with the city's distance unit.
                    res.setDistance(AppUtils.formatDistance(dist * 1000, info.getDistanceUnit()));
                }
            } else {
                res.setDistance("");
            }
        }
    }

    public String getSeeAllText() {
        return seeAllText;
    }
}
