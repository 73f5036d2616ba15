package com.zomato.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A showcase (promo card) the server sends: campaign, texts, action and its colour, the link it
 * opens and its image. The loaded image is kept with it but is not serialized.
 */
public class ResultsPage implements Serializable {

    @Expose @SerializedName("status") int status = 0;
    @Expose @SerializedName("campaign_id") int campaignId = 0;
    @Expose @SerializedName("title") String title = "";
    @Expose @SerializedName("description") String description = "";
    @Expose @SerializedName("action_text") String actionText = "";
    @Expose @SerializedName("color_hex") String colorHex = "";
    @Expose @SerializedName("url") String url = "";
    @Expose @SerializedName("deeplink") String deeplink = "";
    @Expose @SerializedName("image_url") String imageUrl = "";
    transient Drawable cachedImage;

    public ResultsPage() {
    }

    public int getStatus() {
        return status;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    /** The action's colour, hex without "#": the one value that getColorHex also reads. */
    public String getActionColor() {
        return colorHex;
    }

    public String getColorHex() {
        return colorHex;
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Drawable getCachedImage() {
        return cachedImage;
    }

    public void setCachedImage(Drawable cachedImage) {
        this.cachedImage = cachedImage;
    }
}
