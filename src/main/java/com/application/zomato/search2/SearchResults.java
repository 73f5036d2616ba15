/*
 * Holds one page of a search response as Gson maps it from JSON. It carries result counts and
 * range, applied filters, subzone details, ad payloads, visual groups, promo and header data, and
 * two lists of restaurant references. Callers read it through getters. getRestaurantItems turns
 * both reference lists into one list of Restaurant2 objects and flags each one by the list it came
 * from. The class and its nested MajoritySubzone implement Serializable so a parsed result can be
 * passed on as a whole.
 */
package com.application.zomato.search2;

import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.AdSource;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.ResultsPage;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResults implements Serializable {

    /**
     * Read by getResultsFound; it stays 0 when the JSON has no results_found, because the implicit
     * no-arg constructor leaves the primitive at its default.
     */
    @Expose
    @SerializedName("results_found")
    private int resultsFound;

    @Expose
    @SerializedName("filters")
    SearchParams filters;

    @Expose
    @SerializedName("subzone_id")
    int subzoneId;
    /**
     * Starts as an empty string rather than null, so a response without subzone_name still yields
     * a usable string.
     */
    @Expose
    @SerializedName("subzone_name")
    String subzoneName = "";
    @Expose
    @SerializedName("show_ad_mob")
    int showAdMob = 0;
    @Expose
    @SerializedName("visual_groups")
    private ArrayList<VisualGroup> visualGroups;

    @Expose
    @SerializedName("magic_cell_data")
    private PromoBanner magicCellData;

    @Expose
    @SerializedName("hero_pages_data")
    private HeaderTagsData heroPagesData;

    @Expose
    @SerializedName("title")
    private String title = "";

    /**
     * Returns the field itself, not a copy, so a caller that adds or removes ads changes this
     * result.
     */
    public ArrayList<SpotlightAd> getSpotlightAds() {
        return spotlightAds;
    }

    @Expose
    @SerializedName("spotlight_ads")
    ArrayList<SpotlightAd> spotlightAds = new ArrayList<>();

    @Expose
    @SerializedName("results_start")
    int resultsStart;

    @Expose
    @SerializedName("results_shown")
    int resultsShown;

    @Expose
    @SerializedName("ccp_image")
    String ccpImage;

    @Expose
    @SerializedName("ccp_deeplink")
    String ccpDeeplink;

    @Expose
    @SerializedName("redirect_deeplink")
    String redirectDeeplink;

    public String getRedirectDeeplink() {
        return redirectDeeplink;
    }

    @Expose
    @SerializedName("ad_mobs")
    ArrayList<InlineItem> adMobs = new ArrayList<>();

    /**
     * Like getSpotlightAds, returns the live list that starts out empty rather than null.
     */
    public ArrayList<InlineItem> getAdMobs() {
        return adMobs;
    }

    private int offset = 0;

    public int getOffset() {
        return offset;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    private boolean hasMore = false;

    /**
     * Falls back to an empty string only when majoritySubzone is null; a present subzone without
     * name_verbose also gives an empty string through its own default.
     */
    public String getMajoritySubzoneName() {
        return majoritySubzone != null ? majoritySubzone.getNameVerbose() : "";
    }

    public String getSubzoneExpertsText() {
        return subzoneExpertsText;
    }

    public AdSource getMobileAds() {
        return mobileAds;
    }

    /**
     * Starts as a fresh AdSource so getMobileAds has an object to return even when the response
     * has no mobile_ads.
     */
    @Expose
    @SerializedName("mobile_ads")
    AdSource mobileAds = new AdSource();

    @Expose
    @SerializedName("subzone_experts_text")
    String subzoneExpertsText = "";

    @Expose
    @SerializedName("majority_subzone")
    MajoritySubzone majoritySubzone = new MajoritySubzone();

    /**
     * References for the listed results; getRestaurantItems converts them first and flags each
     * with true.
     */
    @Expose
    @SerializedName("restaurants")
    ArrayList<Restaurant2.RestaurantRef> restaurants = new ArrayList<>();

    /**
     * Coordinate references; getRestaurantItems converts them after the restaurants list and flags
     * each with false.
     */
    @Expose
    @SerializedName("restaurants_coordinates")
    ArrayList<Restaurant2.RestaurantRef> restaurantsCoordinates = new ArrayList<>();

    @Expose
    @SerializedName("search_id")
    String searchId = "";

    @Expose
    @SerializedName("interstitial_object")
    ResultsPage interstitialObject = new ResultsPage();

    ArrayList<Restaurant2> restaurantItems = new ArrayList<>();

    /**
     * Builds a new list on every call by converting each reference with toRestaurant. All entries
     * of restaurants come first, flagged true, then all entries of restaurantsCoordinates, flagged
     * false, and a null list is skipped. For example, 2 restaurants and 3 coordinate references
     * give 5 items, and only the first 2 carry true.
     */
    public ArrayList<Restaurant2> getRestaurantItems() {
        ArrayList<Restaurant2> restaurant2s = new ArrayList<>();
        if (restaurants != null) {
            for (Restaurant2.RestaurantRef ref : restaurants) {
                Restaurant2 restaurant2 = ref.toRestaurant();
                restaurant2.setRestaurantList(true);
                restaurant2s.add(restaurant2);
            }
        }
        // Appended after the result entries, so the order of the returned list also separates the
        // two sources.
        if (restaurantsCoordinates != null) {
            for (Restaurant2.RestaurantRef ref : restaurantsCoordinates) {
                Restaurant2 restaurant2 = ref.toRestaurant();
                restaurant2.setRestaurantList(false);
                restaurant2s.add(restaurant2);
            }
        }
        return restaurant2s;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    private int pageIndex = 0;

    public int getResultsFound() {
        return resultsFound;
    }

    public SearchParams getFilters() {
        return filters;
    }

    public int getSubzoneId() {
        return subzoneId;
    }

    public int getResultsStart() {
        return resultsStart;
    }

    public int getResultsShown() {
        return resultsShown;
    }

    public String getCcpImage() {
        return ccpImage;
    }

    public String getCcpDeeplink() {
        return ccpDeeplink;
    }

    private ArrayList<Restaurant2> pendingItems = new ArrayList<>();

    public String getSearchId() {
        return searchId;
    }

    public ResultsPage getInterstitialObject() {
        return interstitialObject;
    }

    public ArrayList<VisualGroup> getVisualGroups() {
        return visualGroups;
    }

    public PromoBanner getMagicCellData() {
        return magicCellData;
    }

    public HeaderTagsData getHeroPagesData() {
        return heroPagesData;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Subzone details nested in the response. Only nameVerbose has a getter, and
     * getMajoritySubzoneName reads it.
     */
    static public class MajoritySubzone implements Serializable {
        @Expose
        @SerializedName("name_verbose")
        String nameVerbose = "";
        @Expose
        @SerializedName("name")
        String name = "";
        @Expose
        @SerializedName("id")
        int id = 0;
        @Expose
        @SerializedName("param")
        String param = "";
        @Expose
        @SerializedName("city_id")
        int cityId = 0;
        @Expose
        @SerializedName("city_name")
        String cityName = "";
        @Expose
        @SerializedName("zone_id")
        int zoneId = 0;
        /**
         * Coordinates arrive as strings and default to "0", not to an empty string, when the JSON
         * omits them.
         */
        @Expose
        @SerializedName("latitude")
        String latitude = "0";
        @Expose
        @SerializedName("longitude")
        String longitude = "0";

        public String getNameVerbose() {
            return nameVerbose;
        }
    }
}
