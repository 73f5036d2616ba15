/*
 * Carries one item the server sends back after a change, read by Gson from its exposed fields:
 * either a collection's details with its restaurants, paging and share link, or an order's status
 * and delivery text for a feed card. Setters let callers patch paging and order fields in place.
 * The copy constructor gives a second instance whose scalar fields are independent while its
 * restaurant list, user and filters stay shared with the source.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A changed listing that the server sends back: a collection's details (its restaurants, paging,
 * sharing) or an order's status for the feed.
 */
public class ResponseUpdate implements Serializable {

    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("share_url")
    String shareUrl;

    /**
     * Filled from the image_url key; getThumbnail returns it.
     */
    @Expose
    @SerializedName("image_url")
    String thumbnail;

    @Expose
    @SerializedName("count")
    int count;

    @Expose
    @SerializedName("total_results")
    int totalResults;

    /**
     * Read from results_shown; unlike totalResults and offset, no setter changes it.
     */
    @Expose
    @SerializedName("results_shown")
    int resultCount;

    @Expose
    @SerializedName("offset")
    int offset;

    @Expose
    @SerializedName("has_ad_slot")
    boolean adSlot;

    /**
     * Read from the restaurants key and typed as AdItem; starts empty so getAds gives a list even
     * when the key is absent.
     */
    @Expose
    @SerializedName("restaurants")
    ArrayList<AdItem> ads = new ArrayList<>();

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("order_status")
    String orderStatus;

    @Expose
    @SerializedName("order_status_text")
    String orderStatusText;

    @Expose
    @SerializedName("order_status_color")
    String orderStatusColor;

    @Expose
    @SerializedName("delivery_message")
    String deliveryMessage;

    @Expose
    @SerializedName("delivery_time")
    String deliveryTime;

    /**
     * The one id of this item; getOrderId returns the same field, so setId changes both.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getCount() {
        return count;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public int getResultCount() {
        return resultCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean hasAdSlot() {
        return adSlot;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public UserData getUser() {
        return user;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusText() {
        return orderStatusText;
    }

    public String getOrderStatusColor() {
        return orderStatusColor;
    }

    public String getDeliveryMessage() {
        return deliveryMessage;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * The order this is about (an order in the feed is shown from these fields).
     */
    public int getOrderId() {
        // Same field as getId: an order and a collection share the single id slot.
        return id;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusText(String orderStatusText) {
        this.orderStatusText = orderStatusText;
    }

    public void setOrderStatusColor(String orderStatusColor) {
        this.orderStatusColor = orderStatusColor;
    }

    public void setDeliveryMessage(String deliveryMessage) {
        this.deliveryMessage = deliveryMessage;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    @Expose
    @SerializedName("is_favorite")
    boolean favorite;

    /**
     * Whether the user marked the order a favourite (the ordering screens keep it).
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Declaring the copy constructor removes the implicit no-argument one, so this restores it;
     * new instances start with an empty ads list.
     */
    public ResponseUpdate() {
    }

    /**
     * A copy that shares the restaurant list and user of the original.
     */
    public ResponseUpdate(ResponseUpdate other) {
        // Copies field by field, so a field added to the class has to be added here as well or
        // copies keep its default.
        id = other.id;
        type = other.type;
        title = other.title;
        description = other.description;
        url = other.url;
        shareUrl = other.shareUrl;
        thumbnail = other.thumbnail;
        count = other.count;
        totalResults = other.totalResults;
        resultCount = other.resultCount;
        offset = other.offset;
        adSlot = other.adSlot;
        // Shares the same list object as other, and user below is shared the same way, so adding
        // to one copy's ads shows in both.
        ads = other.ads;
        user = other.user;
        orderStatus = other.orderStatus;
        orderStatusText = other.orderStatusText;
        orderStatusColor = other.orderStatusColor;
        deliveryMessage = other.deliveryMessage;
        deliveryTime = other.deliveryTime;
        favorite = other.favorite;
        // filters is shared as well, not copied.
        filters = other.filters;
    }

    /** The sort and filter options of a collection's restaurants ({"available_filters": [...]}). */
    @Expose
    @SerializedName("filters")
    com.application.zomato.activities.model.AvailableFilters filters;

    public com.application.zomato.activities.model.AvailableFilters getAvailableFilters() {
        return filters;
    }
}
