package com.application.zomato.model;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A place in a result list where an ad is shown, and the ad view once it is loaded.
 */
public class InlineItem implements Serializable {

    @Expose
    @SerializedName("position")
    int position;

    @Expose
    @SerializedName("ad_unit_id")
    String adUnitId;

    transient boolean loaded;

    transient NativeExpressAdView adView;

    public int getPosition() {
        return position;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public NativeExpressAdView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressAdView adView) {
        this.adView = adView;
    }
}
