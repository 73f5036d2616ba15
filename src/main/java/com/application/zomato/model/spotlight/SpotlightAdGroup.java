/*
 * Models a group of spotlight ads shown on a restaurant page, with a display order, an ad type and
 * an image size. getImageWidth sizes ad images from the screen width. The track methods send
 * analytics events named "jadtracking" through AnalyticsTracker, each built by buildTrackingParams
 * for one ad chosen by zero-based index. trackServe sends one event per ad, while the impression
 * and click methods send one for the given position.
 */
package com.application.zomato.model.spotlight;

import android.content.Context;

import com.application.zomato.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotlightAdGroup implements Serializable {
    @Expose
    @SerializedName("display_order")
    private int displayOrder;

    @Expose
    @SerializedName("ad_type")
    private int adType;

    @Expose
    @SerializedName("image_size")
    private double imageSize;

    @Expose
    @SerializedName("spotlight_ads")
    private List<SpotlightAd> spotlightAds;

    /**
     * Public, static and mutable, so every group shares it; it applies only when a group holds
     * more than one ad.
     */
    public static double widthRatio = 0.8;

    public double getImageSize() {
        return imageSize;
    }

    public List<SpotlightAd> getSpotlightAds() {
        return spotlightAds;
    }

    /**
     * The result is computed in double because ratio comes first, so 184/698 is not
     * integer-divided to zero. For example, screen width 1080 and padding 24 give 1032; one ad
     * gives 1032*184/698 = 272.04, returned as 272, and two ads give 0.8 of that, 217.
     * spotlightAds must be non-null.
     */
    public int getImageWidth(Context context) {
        double ratio = spotlightAds.size() > 1 ? widthRatio : 1;
        int screenWidth = UiUtils.getScreenWidth(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_side);
        return (int) (ratio * (screenWidth - (padding * 2)) * 184 / 698);
    }

    /**
     * position indexes spotlightAds from zero and must be in range, or List.get throws.
     * ad_position reports position plus one, slider_position reports the group's displayOrder, and
     * data holds imageSize as text, so 1.5 gives {"image_size":"1.5"}.
     */
    public Map<String, String> buildTrackingParams(int position, String action, int resId) {
        SpotlightAd ad = spotlightAds.get(position);

        Map<String, String> trackingData = new LinkedHashMap<>(12);
        trackingData.put("banner_id", String.valueOf(ad.getSpotlightId()));
        trackingData.put("action", action);
        trackingData.put("ad_position", String.valueOf(position + 1));
        trackingData.put("display_page", "restaurant");
        trackingData.put("entity_id", String.valueOf(ad.getLandingId()));
        trackingData.put("entity_type", ad.getLandingType());
        trackingData.put("location_id", String.valueOf(resId));
        trackingData.put("location_type", "restaurant");
        trackingData.put("isNewAd", String.valueOf(adType));
        trackingData.put("version", "2");
        trackingData.put("slider_position", String.valueOf(displayOrder));

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image_size", String.valueOf(imageSize));
            trackingData.put("data", jsonObject.toString());
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }

        return trackingData;
    }

    public void trackServe(Context context, int resId) {
        for (int i = 0; i < spotlightAds.size(); i++) {
            AnalyticsTracker.trackEvent(
                    "jadtracking",
                    buildTrackingParams(i, "serve", resId),
                    "",
                    ""
            );
        }
    }

    public void trackImpression(Context context, int resId, int position) {
        AnalyticsTracker.trackEvent(
                "jadtracking",
                buildTrackingParams(position, "impression", resId),
                "",
                ""
        );
    }

    public void trackClick(Context context, int resId, int position) {
        AnalyticsTracker.trackEvent(
                "jadtracking",
                buildTrackingParams(position, "click", resId),
                "",
                ""
        );
    }
}
