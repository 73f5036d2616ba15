/*
 * Models a city as Gson parses it: its coordinates, nested localities (themselves CityInfo),
 * suggested EntityInfo places, distance unit and a set of feature flags. The distance unit drives
 * usesMiles and isMetric. Several getters read the same field, such as getId and getCityId, or
 * isUberEnabled and isRideBookingEnabled. equals and hashCode use only cityId, so two instances
 * with the same id count as one in sets and maps, whatever their other fields hold.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A city as the API sends it (the city list, "city" objects): where it is, its localities and
 * the features the app offers there.
 */
public class CityInfo implements Serializable {
    /**
     * Each locality is itself a CityInfo, so the structure can nest. The list starts empty, so it
     * is not null when the key is absent.
     */
    @Expose
    @SerializedName("localities")
    private ArrayList<CityInfo> localities = new ArrayList<>();
    @Expose
    @SerializedName("suggestions")
    private ArrayList<EntityInfo> suggestions = new ArrayList<>();
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("id")
    private int cityId;
    @Expose
    @SerializedName("country_id")
    private int countryId;
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    /**
     * "km" or "mi".
     */
    @Expose
    @SerializedName("distance_unit")
    private String distanceUnit = "km";
    /**
     * The min and max arrays start empty, so callers can read their length without a null check
     * when the JSON leaves them out. Nothing checks that the two arrays have the same length.
     */
    @Expose
    @SerializedName("min_cfts")
    private int[] minCfts = new int[0];
    @Expose
    @SerializedName("max_cfts")
    private int[] maxCfts = new int[0];
    /**
     * Starts as true, so a city whose JSON lacks "is_enabled" counts as enabled, unlike the other
     * flags, which start as false.
     */
    @Expose
    @SerializedName("is_enabled")
    private boolean enabled = true;
    @Expose
    @SerializedName("has_table_finder")
    private boolean tableFinderEnabled;
    @Expose
    @SerializedName("has_ride_booking")
    private boolean rideBookingEnabled;
    @Expose
    @SerializedName("has_leaderboard")
    private boolean leaderboard;
    @Expose
    @SerializedName("has_offers")
    private boolean offerEnabled;
    @Expose
    @SerializedName("has_filters")
    private boolean filterEnabled;
    @Expose
    @SerializedName("compact_ad_layout")
    private boolean compactAdLayout;
    @Expose
    @SerializedName("track_ad_clicks")
    private boolean trackClick;
    @Expose
    @SerializedName("has_membership")
    private boolean memberUser;

    public ArrayList<CityInfo> getLocalities() {
        return localities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCityId() {
        return cityId;
    }

    public int getId() {
        return cityId;
    }

    /**
     * This id is the identity used by equals and hashCode, so changing it while the object is a
     * HashMap key or in a HashSet leaves it filed under its old hash.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public ArrayList<EntityInfo> getSuggestions() {
        return suggestions;
    }

    public int getCountryId() {
        return countryId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * Anything but exactly "mi" counts as metric, including null, "MI" or an unknown unit. With
     * the "km" default, a missing key also reads as metric.
     */
    public boolean isMetric() {
        return !usesMiles();
    }

    /**
     * The match on "mi" is case-sensitive, and a null unit gives false.
     */
    public boolean usesMiles() {
        return "mi".equals(distanceUnit);
    }

    public int[] getMinCfts() {
        return minCfts;
    }

    public int[] getMaxCfts() {
        return maxCfts;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTableFinderEnabled() {
        return tableFinderEnabled;
    }

    public boolean isRideBookingEnabled() {
        return rideBookingEnabled;
    }

    /**
     * Reads the same field as isRideBookingEnabled, so the two always agree.
     */
    public boolean isUberEnabled() {
        return rideBookingEnabled;
    }

    public boolean hasLeaderboard() {
        return leaderboard;
    }

    public boolean isOfferEnabled() {
        return offerEnabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public boolean isCompactAdLayout() {
        return compactAdLayout;
    }

    public boolean trackClick() {
        return trackClick;
    }

    public boolean isMemberUser() {
        return memberUser;
    }

    /**
     * Compares only the city id, so a CityInfo with id 5 named "A" equals one with id 5 named "B".
     * Any other type, and null, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CityInfo) {
            return ((CityInfo) obj).getCityId() == cityId;
        } else {
            return false;
        }
    }

    /**
     * Returns the id itself, which keeps hashCode in line with equals: equal ids give equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return cityId;
    }
}
