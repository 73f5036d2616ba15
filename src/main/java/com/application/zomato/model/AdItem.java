package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad that the server serves: what it shows, where it leads and how it is tracked.
 */
public class AdItem implements Serializable {

    @Expose
    @SerializedName("banner_id")
    int bannerId;

    @Expose
    @SerializedName("slot_id")
    int slotId;

    @Expose
    @SerializedName("title")
    String title;

    @Expose
    @SerializedName("heading")
    String heading;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    @Expose
    @SerializedName("link")
    String link;

    @Expose
    @SerializedName("link_type")
    String linkType;

    @Expose
    @SerializedName("entity_id")
    int entityId;

    @Expose
    @SerializedName("entity_type")
    String entityType;

    @Expose
    @SerializedName("tracking")
    String tracking;

    @Expose
    @SerializedName("param_key")
    String paramKey;

    @Expose
    @SerializedName("param_value")
    String paramValue;

    @Expose
    @SerializedName("pixels")
    ArrayList<String> pixels = new ArrayList<>();

    @Expose
    @SerializedName("restaurant")
    Restaurant2 restaurant;

    @Expose
    @SerializedName("is_surge_ad")
    boolean surgeAd;

    public int getBannerId() {
        return bannerId;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getTitle() {
        return title;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getLinkType() {
        return linkType;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getTracking() {
        return tracking;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public ArrayList<String> getPixels() {
        return pixels;
    }

    public Restaurant2 getRestaurant() {
        return restaurant;
    }

    public boolean isSurgeAd() {
        return surgeAd;
    }

    /**
     * The values of one ad tracking event ("serve", "impression", "click"): the ad, where it was
     * shown (page, its place in the carousel and the carousel's place in the list) and whether the
     * list was filtered.
     */
    public Map<String, String> buildTrackingParams(AdSource source, int adPosition, String action, String displayPage,
                                                   int sliderPosition, int sliderSequence, boolean filtered) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("banner_id", String.valueOf(bannerId));
        params.put("slot_id", String.valueOf(slotId));
        params.put("action", action);
        params.put("ad_position", String.valueOf(adPosition));
        params.put("display_page", displayPage);
        params.put("slider_position", String.valueOf(sliderPosition));
        params.put("slider_sequence", String.valueOf(sliderSequence));
        params.put("entity_id", String.valueOf(entityId));
        params.put("entity_type", String.valueOf(entityType));
        params.put("is_filtered", filtered ? "1" : "0");
        params.put("tracking", String.valueOf(tracking));
        return params;
    }

    /**
     * The values of an ad tracking event ("serve", "impression", "click") for an ad shown in a
     * collection: the ad, the collection, its place in the list and whether the user is a member.
     */
    public Map<String, String> getTrackingParams(int collectionId, int adPosition, String action, boolean isMember) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("banner_id", String.valueOf(bannerId));
        params.put("slot_id", String.valueOf(slotId));
        params.put("action", action);
        params.put("ad_position", String.valueOf(adPosition));
        params.put("display_page", "collection");
        params.put("collection_id", String.valueOf(collectionId));
        params.put("entity_id", String.valueOf(entityId));
        params.put("entity_type", String.valueOf(entityType));
        params.put("is_member", isMember ? "1" : "0");
        params.put("tracking", String.valueOf(tracking));
        return params;
    }
}
