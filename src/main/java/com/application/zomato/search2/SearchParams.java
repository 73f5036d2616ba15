/*
 * Holds the search filter and sort state and turns it into an "&key=value" query string for search
 * requests. parseQuery fills the state from such a string, the setters and toggle methods change
 * it, and buildQueryString writes it out in a fixed order, with custom parameters last. The four
 * sort options are exclusive: each sort setter clears the other three. The copy constructor makes
 * a separate object that gets new id lists and a new custom parameter map.
 */
package com.application.zomato.search2;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.FilterItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Transfer object with filter values.
 */
public class SearchParams implements Serializable {
    /**
     * Only category carries Gson annotations; the other fields have none.
     */
    @Expose
    @SerializedName("category")
    int category;
    /**
     * The three id lists are appended to in place by parseQuery and the add and toggle methods,
     * and are returned live by their getters.
     */
    ArrayList<Integer> cuisineIds = new ArrayList<Integer>();
    ArrayList<Integer> zoneIds = new ArrayList<Integer>();
    ArrayList<Integer> subzoneIds = new ArrayList<>();
    private int costRange;
    private double minRating;
    private int ratingSort;
    private boolean distanceSort;
    private int costSort;
    private boolean excludeChains;
    private boolean onlineOrder;
    private boolean wishlist;
    private boolean pureVeg;
    private boolean tableBooking;
    private boolean red;
    private String queryTail = "";
    private String extraQuery = "";
    private ArrayList<String> filterTags = new ArrayList<String>();
    private boolean popularitySort;
    /**
     * Holds filter names that parseQuery matched against the given FilterItem list. Each is
     * written out as "&name=value" after all other parameters.
     */
    private HashMap<String, String> customParams = new HashMap<>();

    private int establishmentType;
    private String keyword;

    public SearchParams() {
    }

    public SearchParams(SearchParams object) {
        // The source's custom map must not be null, since a HashMap copy of null throws
        // NullPointerException.
        this.customParams = new HashMap<>(object.getCustomParams());
        // filterTags is not copied: both objects share the same list, so a change through one is
        // seen by the other.
        this.filterTags = object.getFilterTags();
        this.keyword = object.getKeyword();
        this.establishmentType = object.getEstablishmentType();
        this.red = object.isRed();
        this.onlineOrder = object.isOnlineOrder();
        this.wishlist = object.isWishlist();
        this.pureVeg = object.pureVeg;
        this.tableBooking = object.isTableBooking();
        this.extraQuery = object.getExtraQuery();
        this.queryTail = object.getQueryTail();
        this.category = object.getCategory();
        this.costRange = object.getCostRange();
        // The id lists are rebuilt as new lists, so later toggles on the copy leave the source's
        // lists unchanged.
        this.cuisineIds = new ArrayList<>();
        if(object.cuisineIds != null && object.cuisineIds.size() > 0)
        this.cuisineIds.addAll(object.getCuisineIds());
        this.zoneIds = new ArrayList<>();
        if(object.zoneIds != null && object.zoneIds.size() > 0)
        this.zoneIds.addAll(object.getZoneIds());
        // subzoneIds already holds the new list from its field initializer, so the ids are added
        // to a list of this object's own.
        if(object.subzoneIds != null && object.subzoneIds.size() > 0)
        this.subzoneIds.addAll(object.getSubzoneIds());
        this.minRating = object.getMinRating();
        this.ratingSort = object.getRatingSort();
        this.distanceSort = object.isDistanceSort();
        this.popularitySort = object.isPopularitySort();
        this.costSort = object.getCostSort();
        this.excludeChains = object.hasExcludeChains();
    }

    public void reset() {
        if(filterTags != null)
        filterTags.clear();
        establishmentType = 0;
        // keyword becomes an empty string, not null, after a reset.
        keyword = "";
        setCategory(0);
        setCostRange(0);

        // Lists are cleared in place, so any list previously returned by a getter is emptied too.
        cuisineIds.clear();
        zoneIds.clear();
        subzoneIds.clear();
        minRating = 0;
        setOnlineOrder(false);
        excludeChains = false;
        // The sort setters each clear the other sorts, so after these four calls every sort is
        // off; queryTail is not touched by reset.
        setRatingSort(0);
        setCostSort(0);
        setDistanceSort(false);
        setPopularitySort(false);
        onlineOrder = false;
        tableBooking = false;
        wishlist = false;
        pureVeg = false;
        red = false;
        extraQuery = "";
        if(customParams != null)
        customParams.clear();
    }

    /**
     * The query must not be null. An id part (category=, cuisine_id=, subzone_id=, zone_id=,
     * establishment_type=) is matched by its key and its value parsed; a flag part must equal its
     * literal, ignoring case.
     */
    public void parseQuery(String query, ArrayList<FilterItem> filters) {
        // A query without "&" is treated as a single part.
        String filters2[] = {query};

        if (query.contains("&")) {
            filters2 = query.split("&");
        }

        if (filters2 != null && filters2.length > 0) {
            for (String f : filters2) {
                if (StringUtils.isBlank(f)) {
                    continue;
                } else if (f.startsWith("category=")) {
                    if(!f.contains("&")) {
                    category = Integer.parseInt(f.split("=")[1]);
                    }else{
                        category = Integer.parseInt(f.substring(f.indexOf("=")+1, f.indexOf("&")));
                    }
                } else if (f.startsWith("cuisine_id=")) {
                    // Ids are appended to what the list already holds, without removing
                    // duplicates: "cuisine_id=1,25" adds 1 and 25.
                    for (String id : f.split("=")[1].split(","))
                    cuisineIds.add(Integer.parseInt(id));
                } else if (f.startsWith("subzone_id=")) {
                    for (String id : f.split("=")[1].split(","))
                    subzoneIds.add(Integer.parseInt(id));
                } else if (f.startsWith("zone_id=")) {
                    for (String id : f.split("=")[1].split(","))
                    zoneIds.add(Integer.parseInt(id));
                } else if (f.equalsIgnoreCase("online_order=1")) {
                    onlineOrder = true;
                }else if (f.equalsIgnoreCase("red=1")) {
                    red = true;
                } else if (f.equalsIgnoreCase("table_booking=1")) {
                    tableBooking = true;
                } else if (f.equalsIgnoreCase("minrating=3.5")) {
                    setMinRating(3.5);
                } else if (f.startsWith("establishment_type=")) {
                    this.establishmentType = Integer.parseInt(f.split("=")[1]);
                } else {
                    // For "veg=1" the key is "veg"; a part with no "=" uses the whole part as key.
                    String key = f.split("=")[0];
                    // With a null or empty filter list, unrecognised parts are dropped: they
                    // become neither custom parameters nor extra query text.
                    if (!StringUtils.isBlank(key) && filters != null && filters.size() > 0) {
                        boolean processed = false;
                        for (FilterItem fi : filters) {
                            if (fi.getName().equalsIgnoreCase(key)) {
                                // A matched filter is stored with the value "1", whatever value
                                // the part carried.
                                putCustomParam(key, "1");
                                processed = true;
                                break;
                            }
                        }
                        if (!processed) {
                            // Unmatched parts are kept in their original form. With filters
                            // holding "veg", "red=1&veg=1&foo=bar" sets red, stores veg=1 and
                            // appends "&foo=bar" here.
                            extraQuery = extraQuery + "&" + f;
                        }
                    }

                }
            }
        }

    }

    public ArrayList<String> getFilterTags() {
        return filterTags;
    }

    public void setFilterTags(ArrayList<String> filterTags) {
        this.filterTags = filterTags;
    }

    public int getEstablishmentType() {
        return establishmentType;
    }

    public void setEstablishmentType(int establishmentType) {
        this.establishmentType = establishmentType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public double getMinRating() {
        return minRating;
    }

    public void setMinRating(double minRating) {
        this.minRating = minRating;
    }

    public String buildQueryString(ZomatoApp app) {
        // Category is always written out, even when it is 0.
        String querystring = "&category=" + getCategory();


        // City details are looked up for the current city id; only the cost range branches read
        // them.
        CityInfo cityInfo = app.getCityDetails(app.cityId);

        String minCftQueryParam = "";
        String maxCftQueryParam = "";
        // Cost ranges 1 to 3 use index costRange - 1 of the city's min and max arrays, so 2 gives
        // "&mincft=" + minCfts[1] + "&maxcft=" + maxCfts[1]; any value other than 1 to 4 adds
        // nothing.
        if (getCostRange() != 0) {
            if (getCostRange() == 1) {
                minCftQueryParam = "&mincft=" + cityInfo.getMinCfts()[0];
                maxCftQueryParam = "&maxcft=" + cityInfo.getMaxCfts()[0];
            }

            if (getCostRange() == 2) {
                minCftQueryParam = "&mincft=" + cityInfo.getMinCfts()[1];
                maxCftQueryParam = "&maxcft=" + cityInfo.getMaxCfts()[1];
            }

            if (getCostRange() == 3) {
                minCftQueryParam = "&mincft=" + cityInfo.getMinCfts()[2];
                maxCftQueryParam = "&maxcft=" + cityInfo.getMaxCfts()[2];
            }

            // The highest range writes only a lower bound.
            if (getCostRange() == 4) {
                minCftQueryParam = "&mincft=" + cityInfo.getMinCfts()[3];
                maxCftQueryParam = "";
            }
        }

        // Rating sort 1 is descending and 2 ascending; cost sort below uses the reverse, 1
        // ascending and 2 descending. Popularity sort adds nothing to the string.
        String ratingSortQueryParam = "";
        if (ratingSort == 1) {
            ratingSortQueryParam = "&sort=rating&order=desc";
        } else if (ratingSort == 2) {
            ratingSortQueryParam = "&sort=rating&order=asc";
        }

        String costSortQueryParam = "";
        if (costSort == 1) {
            costSortQueryParam = "&sort=cost&order=asc";
        } else if (costSort == 2) {
            costSortQueryParam = "&sort=cost&order=desc";
        }

        String distanceSortQueryParam = "";
        if (isDistanceSort()) {
            // Distance sort adds the app's current latitude and longitude.
            distanceSortQueryParam = "&sort=distance&lat=" + app.latitude + "&lon=" + app.longitude;
        }

        String onlineOrderQueryParam = "";
        if (isOnlineOrder()) {
            onlineOrderQueryParam = "&online_order=1";

        }

        String establishmentQueryParam = "";
        if (getEstablishmentType() != 0) {
            establishmentQueryParam = "&establishment_type=" + getEstablishmentType();
        }

        String tableBookingQueryParam = "";
        if (isTableBooking()) {
            tableBookingQueryParam = "&table_booking=1";

        }
        String redQueryParam = "";
        if (isRed()) {
            redQueryParam = "&red=1";

        }

        String cuisinesQueryParam = "";
        if (cuisineIds.size() > 0) {
            cuisinesQueryParam = "&cuisine_id=" + joinIds(cuisineIds);
        }
        String zoneQueryParam = "";
        if (zoneIds.size() > 0) {
            zoneQueryParam = "&zone_id=" + joinIds(zoneIds);
        }
        String subzoneQueryParam = "";
        if (subzoneIds.size() > 0) {
            subzoneQueryParam = "&subzone_id=" + joinIds(subzoneIds);
        }

        String minRatingQueryParam = "";
        // Only ratings in (0, 10] are sent, written as a double, so 3.5 gives "&minrating=3.5" and
        // 4 gives "&minrating=4.0".
        if (minRating > 0 && minRating <= 10) {
            minRatingQueryParam = "&minrating=" + minRating;
        }

        String excludeChainsQueryParam = "";
        if (isExcludeChains()) {
            excludeChainsQueryParam = "&exclude_chains=1";
        }

        String queryTailParam = "";
        if (!StringUtils.isBlank(queryTail)) {
            queryTailParam = "&" + queryTail;
        }
        String wishlistParam = "";
        if (wishlist) {
            wishlistParam = "&wishlist=1";
        }

        String extraParam = "";
        if (!StringUtils.isBlank(extraQuery)) {
            // extraQuery from parseQuery already starts with "&"; a value set through
            // setExtraQuery without one gets it added.
            extraParam = extraQuery.startsWith("&") ? extraQuery : "&" + extraQuery;
        }

        // The order is fixed: with category 1, cuisines [1, 25] and online order on, the result is
        // "&category=1&cuisine_id=1,25&online_order=1".
        querystring += cuisinesQueryParam + zoneQueryParam + subzoneQueryParam +
                ratingSortQueryParam +  costSortQueryParam +
                minCftQueryParam + maxCftQueryParam + distanceSortQueryParam + onlineOrderQueryParam + establishmentQueryParam +
                excludeChainsQueryParam + minRatingQueryParam + tableBookingQueryParam + queryTailParam + wishlistParam + redQueryParam + extraParam;

        if(customParams != null) {
            // Custom parameters follow in HashMap iteration order, which is not guaranteed to
            // match the order they were added.
            for (String key : customParams.keySet()) {
                querystring += "&" + key + "=" + customParams.get(key);
            }
        }
        return querystring;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Joins ids with commas: [1, 25] gives "1,25,", then the trailing comma is cut to "1,25"; an
     * empty list gives "".
     */
    public String joinIds(ArrayList<Integer> ids2) {
        String ret = "";
        for (int id : ids2) {
            ret += id + ",";
        }
        if (ret.endsWith(",")) ret = ret.substring(0, ret.length() - 1);
        return ret;
    }


    /**
     * if the subzone is already selected will be removed else added to list
     */
    public void toggleSubzone(int subzoneId) {

        if (hasSubzone(subzoneId)) {
            removeSubzone(subzoneId);
        } else {
            addSubzone(subzoneId);
        }
    }

    /**
     * Adds subzone id to the list
     */
    public void addSubzone(int subzoneId) {
        // Only subzones are checked for duplicates on add; addZone and addCuisine append without
        // checking.
        if (!hasSubzone(subzoneId)) {
            subzoneIds.add(subzoneId);
        }
    }

    /**
     * Removes subzone id from the list
     */
    public void removeSubzone(int subzoneId) {
        // The id must be present: for an absent id indexOf returns -1 and remove(-1) throws
        // IndexOutOfBoundsException. The int from indexOf picks the remove-by-index overload.
        subzoneIds.remove(subzoneIds.indexOf(subzoneId));
    }

    /**
     * Checks if subzone is selected
     */
    public boolean hasSubzone(int subzoneId) {
        return (subzoneIds.size() > 0 && subzoneIds.indexOf(subzoneId) > -1);
    }

    public ArrayList<Integer> getSubzoneIds() {
        return subzoneIds;
    }

    public void setSubzoneIds(ArrayList<Integer> subzoneIds2) {
        subzoneIds = subzoneIds2;
    }

    /**
     * if the zone is already selected will be removed else added to list
     */
    public void toggleZone(int zoneId) {
        if (hasZone(zoneId)) {
            removeZone(zoneId);
        } else {
            addZone(zoneId);
        }
    }

    /**
     * Add zone id to the list
     */
    public void addZone(int zoneId) {
        // Appends even when the id is already present; toggleZone checks hasZone first, direct
        // callers do not.
        zoneIds.add(zoneId);
    }

    /**
     * Removes zone id from list
     */
    public void removeZone(int zoneId) {
        // Throws IndexOutOfBoundsException when the zone id is absent, as removeSubzone does.
        zoneIds.remove(zoneIds.indexOf(zoneId));
    }

    /**
     * Checks if zone is selected
     */
    public boolean hasZone(int zoneId) {
        return (zoneIds.size() > 0 && zoneIds.indexOf(zoneId) > -1);
    }

    public ArrayList<Integer> getZoneIds() {
        return zoneIds;
    }


    /**
     * if the cuisine is already selected will be removed else added to list
     */
    public void toggleCuisine(int cuisineId) {
        if (hasCuisine(cuisineId)) {
            removeCuisine(cuisineId);
        } else {
            addCuisine(cuisineId);
        }
    }

    /**
     * Add cuisine id to list
     */
    public void addCuisine(int cuisineId) {
        // Appends without a duplicate check, so a repeated id appears twice in the query string.
        cuisineIds.add(cuisineId);
    }

    /**
     * removes cuisine Id from list
     */
    public void removeCuisine(int cuisineId) {
        // The cuisine id must be present, or remove(-1) throws IndexOutOfBoundsException.
        cuisineIds.remove(cuisineIds.indexOf(cuisineId));
    }

    /**
     * Checks if cuisine is selected
     */
    public boolean hasCuisine(int cuisineId) {
        return (cuisineIds.size() > 0 && cuisineIds.indexOf(cuisineId) > -1);
    }

    public ArrayList<Integer> getCuisineIds() {
        return cuisineIds;
    }

    public void setCuisineIds(ArrayList<Integer> mCuisineIds) {
        cuisineIds = mCuisineIds;
    }

    public void setCategory(int cat) {
        category = cat;
    }

    public int getCostRange() {
        return costRange;
    }

    public void setCostRange(int costRangeIndex) {
        costRange = costRangeIndex;
    }

    public boolean isPopularitySort() {
        return popularitySort;
    }

    /**
     * Turning popularity sort on or off always clears cost, rating and distance sort.
     */
    public void setPopularitySort(boolean popularitySort) {
        this.popularitySort = popularitySort;
        costSort = 0;
        ratingSort = 0;
        distanceSort = false;
    }

    public int getCostSort() {
        return costSort;
    }

    public void setCostSort(int costSort) {
        this.costSort = costSort;
        popularitySort = false;
        distanceSort = false;
        ratingSort = 0;
    }

    public int getRatingSort() {
        return ratingSort;
    }

    public void setRatingSort(int ratingSort) {
        this.ratingSort = ratingSort;

        costSort = 0;
        popularitySort = false;
        distanceSort = false;
    }

    public boolean isDistanceSort() {
        return distanceSort;
    }

    public void setDistanceSort(boolean distanceSort) {
        this.distanceSort = distanceSort;

        popularitySort = false;
        costSort = 0;
        ratingSort = 0;

    }

    public void setExcludeChains(boolean excluChainsFlag) {
        this.excludeChains = excluChainsFlag;
    }

    public boolean isExcludeChains() {
        return excludeChains;
    }

    /**
     * Counts only category, cost range, the id lists, online order, table booking and red; sorts,
     * minimum rating, wishlist, chain exclusion and custom parameters do not make this true.
     */
    public boolean hasAnyFilter() {
        return (getCategory() > 0 || costRange > 0 || cuisineIds.size() > 0 || zoneIds.size() > 0 || subzoneIds.size() > 0 ||
                onlineOrder || tableBooking || red);
    }

    public boolean isOnlineOrder() {
        return onlineOrder;
    }

    public void setOnlineOrder(boolean mOnlineOrder) {
        onlineOrder = mOnlineOrder;
    }

    public boolean isWishlist() {
        return wishlist;
    }

    public void setWishlist(boolean wishlist) {
        this.wishlist = wishlist;
    }
    
    public void removeCustomParam(String key) {
        if(key != null && customParams != null && customParams.containsKey(key)) {
            customParams.remove(key);
        }
    }
    
    /**
     * An existing key is overwritten with the new value.
     */
    public void putCustomParam(String key, String value) {
        if(customParams != null) {
            customParams.put(key, value);
        }
    }
    
    public boolean hasCustomParam(String key) {
        return (key != null && customParams != null && customParams.containsKey(key));
    }
    
    /**
     * A null key and a missing key both give an empty string, so callers cannot tell them from a
     * stored empty value.
     */
    public String getCustomParam(String key) {
        if(key == null) {
            return "";
        }
        if(customParams != null && customParams.containsKey(key)) {
          return customParams.get(key);  
        }
        return "";
        
    }

    public boolean hasTableBooking(){
        return tableBooking;
    }

    public void setTableBooking(boolean val){
        tableBooking = val;
    }

    public boolean hasExcludeChains(){
        return excludeChains;
    }

    public String getQueryTail() {
        return queryTail;
    }
    
    public String getExtraQuery() {
        return extraQuery;
    }
    
    public void setExtraQuery(String extraQuery) {
        this.extraQuery = extraQuery;
    }

    public boolean isTableBooking() {
        return tableBooking;
    }

    public boolean isPureVeg() {
        return pureVeg;
    }

    /**
     * Returns the live map, so changes through it show up in buildQueryString.
     */
    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    public boolean isRed() {
        return red;
    }
}
