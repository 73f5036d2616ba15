/*
 * Models one page of restaurant-listing results that Gson decodes from the JSON keys named in
 * @SerializedName, and merges later pages into it. Gson calls the no-argument constructor before
 * filling fields, and that constructor seeds empty lists, empty strings and default objects, so
 * keys missing from the JSON leave usable values. Integer flags such as has_more,
 * should_show_banners and hide_search_bar are read back as booleans by comparing with 1. Paging
 * goes through appendResponse, which copies only unseen restaurants into existing categories of
 * matching type and then takes the newer page's has_more.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.logging.CrashReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RestaurantSuggestionResponse implements Serializable {

    /**
     * Groups restaurants under an integer type, and appendResponse pairs categories of two
     * responses by this type alone. If several existing categories share a type, only the first
     * receives the new restaurants, because their ids are already in the map by the time the
     * second is checked.
     */
    public static class RestaurantCategory implements Serializable {

        public ArrayList<Restaurant> restaurants; //List of restaurants in the current category
        /**
         * Defaults to 1 in the constructor, and it is the only value that tells categories apart.
         */
        public int type;

        public RestaurantCategory() {
            restaurants = new ArrayList<>();
            type = 1;
        }

        /**
         * Recreates the list if setRestaurants(null) cleared it, so callers can add without
         * checking.
         */
        public void addRestaurant(Restaurant restaurant) {
            if (restaurants == null) {
                restaurants = new ArrayList<>();
            }
            restaurants.add(restaurant);
        }

        public ArrayList<Restaurant> getRestaurants() {
            return restaurants;
        }

        public void setRestaurants(ArrayList<Restaurant> restaurants) {
            this.restaurants = restaurants;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the settings read from mode_settings. The constructor defaults mean a response without
     * that key reads as mode "delivery" with show_multiple_modes 0.
     */
    public static class modeSettings implements Serializable {
        @Expose
        @SerializedName("default_mode")
        private String defaultMode;
        @Expose
        @SerializedName("show_multiple_modes")
        private int showMultipleModes;

        public modeSettings() {
            defaultMode = "delivery";
            showMultipleModes = 0;
        }

        public String getDefaultMode() {
            return defaultMode;
        }

        public int getShowMultipleModes() {
            return showMultipleModes;
        }

        public void setDefaultMode(String defaultMode) {
            this.defaultMode = defaultMode;
        }

        public void setShowMultipleModes(int showMultipleModes) {
            this.showMultipleModes = showMultipleModes;
        }
    }

    @Expose
    @SerializedName("restaurants_header_text")
    private String restaurantsHeaderText;

    /**
     * Stores the raw int from should_show_banners. getShouldShowBanners treats only 1 as true, so
     * 0, 2 or a missing key all read as false.
     */
    @Expose
    @SerializedName("should_show_banners")
    private int shouldShowBanners;

    @Expose
    @SerializedName("empty_message")
    private String message;

    @Expose
    @SerializedName("banners_group")
    private ZBanner banner;

    private ArrayList<RestaurantCategory> categories;
    @Expose
    @SerializedName("has_more")
    private int hasMore;

    @Expose
    @SerializedName("geo")
    private ZGeo geo;

    @Expose
    @SerializedName("popup")
    private ZPopup popup;

    @Expose
    @SerializedName("restaurants")
    private ArrayList<Restaurant.Container> restaurantContainers;

    @Expose
    @SerializedName("banners")
    private BannersData bannersData;

    @Expose
    @SerializedName("quick_filters")
    private ArrayList<Cuisine.Container> listDeliveryCuisines;

    @Expose
    @SerializedName("should_show_zomato_rating")
    private boolean shouldShowZomatoRating = false;

    @Expose
    @SerializedName("mode_settings")
    private modeSettings modeConfig;

    @Expose
    @SerializedName("cuisine_ids")
    private String cuisinesID;

    @Expose
    @SerializedName("preorder_info")
    ZFeatureInfo featureInfo = null;

    @Expose
    @SerializedName("hide_search_bar")
    private int hideSearchBar = 0;

    /**
     * Starts as an empty ZBanner, so getTreatsPlanInfo is non-null when treat_object is absent.
     */
    @Expose
    @SerializedName("treat_object")
    private ZBanner treatsPlanInfo = new ZBanner();

    /**
     * Only the value 1 hides the bar. The setter writes back 1 or 0, so the stored int keeps the
     * JSON encoding.
     */
    public boolean getHideSearchBar() {
        return hideSearchBar == 1;
    }

    public void setHideSearchBar(boolean hideSearchBar) {
        if(hideSearchBar) this.hideSearchBar = 1;
        else this.hideSearchBar = 0;
    }

    public ZFeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    public void setFeatureInfo(ZFeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
    }

    /**
     * Delegates to bannersData, which the constructor sets to an empty BannersData. The returned
     * list comes from BannersData unchanged.
     */
    public ArrayList<ZBanner> getTopBannerList() {
        return bannersData.getTopBanners();
    }

    public ArrayList<ZBanner> getBannerList() {
        return this.bannersData.getNormalBanners();
    }

    public boolean isShouldShowZomatoRating() {
        return shouldShowZomatoRating;
    }

    public void setShouldShowZomatoRating(boolean shouldShowZomatoRating) {
        this.shouldShowZomatoRating = shouldShowZomatoRating;
    }

    @Expose
    @SerializedName("total_salt_res_count")
    private int totalSaltResCount = 0;

    public ZBanner getTreatsPlanInfo() {
        return treatsPlanInfo;
    }

    public void setTreatsPlanInfo(ZBanner treatsPlanInfo) {
        this.treatsPlanInfo = treatsPlanInfo;
    }

    /**
     * Seeds defaults that a decoded response may overwrite. restaurantsHeaderText, banner and
     * featureInfo are left null, and shouldShowBanners and totalSaltResCount stay 0.
     */
    public RestaurantSuggestionResponse() {
        message = "";
        categories = new ArrayList<>();
        hasMore = 0;
        geo = new ZGeo();
        popup = new ZPopup();
        restaurantContainers = new ArrayList<>();
        bannersData = new BannersData();
        listDeliveryCuisines = new ArrayList<>();
        shouldShowZomatoRating = false;
        modeConfig = new modeSettings();
        cuisinesID = "";
    }

    public ZBanner getBanner() {
        return banner;
    }

    public void setBanner(ZBanner banner) {
        this.banner = banner;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<RestaurantCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<RestaurantCategory> categories) {
        this.categories = categories;
    }

    /**
     * Recreates the list if setCategories(null) cleared it, so appending always has a target.
     */
    public void addCategory(RestaurantCategory category) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.add(category);
    }

    public ArrayList<Restaurant.Container> getRestaurantContainers() {
        return restaurantContainers;
    }

    /**
     * Returns "" instead of null when modeConfig has been set to null. Otherwise it returns the
     * stored mode, which is "delivery" unless the JSON or setDefaultMode changed it.
     */
    public String getDefaultMode() {
        return modeConfig != null ? modeConfig.getDefaultMode() : "";
    }

    /**
     * When no settings object exists it creates a fresh one, which also puts show_multiple_modes
     * at its default of 0.
     */
    public void setDefaultMode(String mode){
        if(modeConfig!=null)modeConfig.setDefaultMode(mode);
        else{
            modeConfig = new modeSettings();
            modeConfig.setDefaultMode(mode);
        }
    }


    /**
     * Returns the raw int, not a boolean, and 0 when there are no settings.
     */
    public int isMultipleModeAvailable() {
        return modeConfig != null ? modeConfig.getShowMultipleModes() : 0;
    }

    public void showMultipleMode(int bool){
        if(modeConfig!=null)modeConfig.setShowMultipleModes(bool);
        else{
            modeConfig = new modeSettings();
            modeConfig.setShowMultipleModes(bool);
        }
    }

    /**
     * Example: has_more 1 gives true, while 0, 2 or a missing key give false.
     */
    public boolean hasMore() {
        return hasMore == 1;
    }

    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            this.hasMore = 1;
        } else {
            this.hasMore = 0;
        }
    }

    public String getCuisinesID() {
        return cuisinesID;
    }

    public ZPopup getPopup() {
        return popup;
    }

    /**
     * Unwraps each Cuisine.Container into a new list in the same order, so edits to the result do
     * not change the stored containers. An empty quick_filters array yields an empty list.
     */
    public ArrayList<Cuisine> getListDeliveryCuisines() {
        ArrayList<Cuisine> list = new ArrayList<>();
        for (Cuisine.Container container : listDeliveryCuisines) {
            list.add(container.getCuisine());
        }
        return list;
    }

    /**
     * Merges a later page into this one. For each category in the new response and each existing
     * category of equal type, it collects restaurants whose id is not yet in the map, records
     * their ids, appends them to the existing category and clears the scratch list. Response
     * categories whose type has no existing match are dropped, not added as new categories.
     */
    public void appendResponse(RestaurantSuggestionResponse response, ConcurrentHashMap<Integer, Restaurant> existingRestaurantsUniqueMap) {

        // With no map supplied, a fresh one is used, so duplicates are filtered only within this
        // call and against nothing already shown. For de-duplication across pages, callers pass
        // the same map each time, seeded with the ids already listed.
        if (existingRestaurantsUniqueMap == null) {
            existingRestaurantsUniqueMap = new ConcurrentHashMap<>();
        }
        ArrayList<Restaurant> uniqueRestaurants = new ArrayList<>();
        try {
            for (RestaurantCategory responseCategory : response.getCategories()) {
                for (RestaurantCategory existingCategory : this.getCategories()) {
                    if (existingCategory.getType() == responseCategory.getType()) {
                        for (Restaurant restaurant : responseCategory.getRestaurants()) {
                            // Example: the map holds ids {5, 7} and a type-1 page brings ids 7, 9,
                            // 9. Only one 9 is added, because the first 9 enters the map before
                            // the second is checked.
                            if (!existingRestaurantsUniqueMap.containsKey(restaurant.getId())) {
                                uniqueRestaurants.add(restaurant);
                                existingRestaurantsUniqueMap.put(restaurant.getId(), restaurant);
                            }
                        }
                        existingCategory.getRestaurants().addAll(uniqueRestaurants);
                        // Clearing after each matched category keeps restaurants gathered for one
                        // type out of the next category.
                        uniqueRestaurants.clear();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        // Runs after the try block whether or not the merge failed, so paging state follows the
        // newer page.
        this.setHasMore(response.hasMore());
    }

    public ZGeo getGeo() {
        return geo;
    }

    public void setGeo(ZGeo geo) {
        this.geo = geo;
    }

    public ArrayList<ZBanner> getRecommendedBannersList() {
        return  bannersData.getRecommendedBanners();
    }

    public String getNormalBannerTitle() {
        return bannersData.getNormalBannerTitle();
    }

    public String getRecommendedBannerTitle() {
        return bannersData.getRecommendedBannerTitle();
    }

    public String getTopBannerTitle() {
        return bannersData.getTopBannerTitle();
    }

    public boolean isShouldMealsBeOnTop() {
        return this.bannersData.getShouldMealsBeOnTop();
    }

    public boolean getShouldShowBanners() {
        return shouldShowBanners == 1;
    }

    public void setShouldShowBanners(int shouldShowBanners) {
        this.shouldShowBanners = shouldShowBanners;
    }

    public String getRestaurantsHeaderText() {
        return restaurantsHeaderText;
    }

    public void setRestaurantsHeaderText(String restaurantsHeaderText) {
        this.restaurantsHeaderText = restaurantsHeaderText;
    }

    public int getTotalSaltResCount() {
        return totalSaltResCount;
    }

    public void setTotalSaltResCount(int totalSaltResCount) {
        this.totalSaltResCount = totalSaltResCount;
    }
}
