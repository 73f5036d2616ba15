/*
 * Holds the image and text for a prompt inviting the user to review a restaurant, filled by Gson
 * from the keys in @SerializedName or through the four-argument constructor. isReady gates use of
 * the data by requiring all five exposed strings to be non-blank. The rating and the Restaurant2
 * reference have no @Expose and are set by code, and isReady does not check them.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;
import com.application.zomato.model.Restaurant2;

import java.io.Serializable;

public class ReviewPromptData implements Serializable {

    @Expose
    @SerializedName("image_url")
    String restaurantImageUrl;
    @Expose
    @SerializedName("heading")
    String titleString;
    float restaurantRating;
    @Expose
    @SerializedName("help_text")
    String copyString;
    @Expose
    @SerializedName("positive_text")
    String positiveText;

    Restaurant2 restaurantCompact;
    @Expose
    @SerializedName("negative_text")
    String negativeText;

    public ReviewPromptData() {
    }

    /**
     * Does not set positiveText or negativeText, and this class has no setters for them. An object
     * built this way reports isReady false until those fields are filled some other way, such as
     * by Gson.
     */
    public ReviewPromptData(String restaurantImageUrl, String titleString, float restaurantRating, String copyString) {
        this.restaurantImageUrl = restaurantImageUrl;
        this.titleString = titleString;
        this.restaurantRating = restaurantRating;
        this.copyString = copyString;
    }

    /**
     * Checks each of the five strings with StringUtils.isBlank, and a single blank one makes the
     * result false.
     */
    public boolean isReady()
    {
        return !StringUtils.isBlank(restaurantImageUrl) && !StringUtils.isBlank(titleString) && !StringUtils.isBlank(copyString)
                && !StringUtils.isBlank(positiveText) && !StringUtils.isBlank(negativeText);
    }

    public String getRestaurantImageUrl() {
        return restaurantImageUrl;
    }

    public void setRestaurantImageUrl(String restaurantImageUrl) {
        this.restaurantImageUrl = restaurantImageUrl;
    }

    public String getTitleString() {
        return titleString;
    }

    public void setTitleString(String titleString) {
        this.titleString = titleString;
    }

    public float getRestaurantRating() {
        return restaurantRating;
    }

    public void setRestaurantRating(float restaurantRating) {
        this.restaurantRating = restaurantRating;
    }

    public String getCopyString() {
        return copyString;
    }

    public void setCopyString(String copyString) {
        this.copyString = copyString;
    }

    public Restaurant2 getRestaurantCompact() {
        return restaurantCompact;
    }

    public void setRestaurantCompact(Restaurant2 restaurantCompact) {
        this.restaurantCompact = restaurantCompact;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
