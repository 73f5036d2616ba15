/*
 * Represents one spotlight ad parsed by Gson: display text, teaser and image URLs with their
 * heights, a landing entity, a deeplink, pixel-tracking URLs and ids. buildTrackingParams combines
 * these fields with the caller's action, title and module into an ordered string map for
 * analytics. adPosition starts at -1 and may be set after parsing; it feeds slider_position only
 * for ads whose spotlight type is not "hero".
 */
package com.application.zomato.model.spotlight;

import com.application.zomato.model.AdTrackingUrls;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.logging.CrashReporter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotlightAd implements Serializable {
    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("spotlight_id")
    private int spotlightId;

    @Expose
    @SerializedName("teaser_height")
    private float teaserHeight;

    @Expose
    @SerializedName("teaser_url")
    private String teaserUrl;

    @Expose
    @SerializedName("image_height")
    private float imageHeight;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("landing_id")
    private int landingId;

    @Expose
    @SerializedName("landing_type")
    private String landingType;

    @Expose
    @SerializedName("deeplink")
    private String deeplink;

    @Expose
    @SerializedName("pixel_tracking")
    private AdTrackingUrls pixelTracking;

    @Expose
    @SerializedName("type_id")
    private int typeId;

    @Expose
    @SerializedName("spotlight_type")
    private String spotlightType;

    @Expose
    @SerializedName("ad_category_id")
    private int adCategoryId;

    /**
     * Defaults to -1 when the key is absent; with that default, a non-hero ad reports
     * slider_position "0".
     */
    @Expose
    @SerializedName("ad_position")
    private int adPosition = -1;

    /**
     * Keys keep insertion order because the map is a LinkedHashMap. ad_position is always "1",
     * whatever adPosition holds. spotlightType must be non-null, since equals is called on it.
     * "hero" gives display_page "home" and slider_position "1"; any other value gives "search" and
     * adPosition plus one, so setAdPosition(2) yields "3".
     */
    public Map<String, String> buildTrackingParams(String action, String title, String moduleName, int moduleId) {
        Map<String, String> trackingData = new LinkedHashMap<>(12);
        trackingData.put("banner_id", String.valueOf(spotlightId));
        trackingData.put("action", action);
        trackingData.put("ad_position", "1");

        if (spotlightType.equals("hero")) {
            trackingData.put("display_page", "home");
            trackingData.put("slider_position", "1");
        }
        else{
            trackingData.put("display_page", "search");
            trackingData.put("slider_position", String.valueOf(adPosition + 1));
        }

        trackingData.put("entity_id", String.valueOf(landingId));
        trackingData.put("entity_type", landingType);
        trackingData.put("location_id", String.valueOf(moduleId));
        trackingData.put("location_type", moduleName);
        trackingData.put("isNewAd", String.valueOf(typeId));
        trackingData.put("version", "2");
        trackingData.put("slider_sequence", "1");
        trackingData.put("category_id", String.valueOf(adCategoryId));

        // The data entry is a JSON string holding the caller's title under "state", so title
        // "Open" gives {"state":"Open"}, and a null title leaves the object empty. If building it
        // throws, the error is logged and the map is returned without data.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", title);
            trackingData.put("data", jsonObject.toString());
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }

        return trackingData;
    }

    /**
     * The height is parsed as a float and truncated toward zero, so 120.7 becomes 120;
     * getImageHeight does the same.
     */
    public int getTeaserHeight() {
        return (int) (teaserHeight);
    }

    public int getImageHeight() {
        return (int) imageHeight;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public int getSpotlightId() {
        return spotlightId;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLandingId() {
        return landingId;
    }

    public String getLandingType() {
        return landingType;
    }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public AdTrackingUrls getPixelTracking() {
        return pixelTracking;
    }
}
