/*
 * Ordering data for one restaurant, parsed by Gson on top of the fields of the host app's
 * Restaurant2. It holds flags for the ordering and payment screens, costs and timings, ad
 * placement, an offer, and nested DeliveryInfo, SpecialEvent and ResInfo values, and Container
 * unwraps a restaurant from a "restaurant" key. Min order, average times and online payment appear
 * both at top level and inside DeliveryInfo. They come from separate keys and are never reconciled
 * here, so the getter a caller uses decides which value it sees.
 */
package com.library.zomato.ordering.data;

import com.application.zomato.model.Restaurant2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class Restaurant extends Restaurant2 implements Serializable, Cloneable {
    /**
     * A flag held as text with a default of "0", so it must be compared as a string; a missing key
     * reads as "0".
     */
    @Expose
    @SerializedName("disable_cooking_instructions")
    String disableCookingInstructions = "0";

    @Expose
    @SerializedName("disable_back_button_on_payments")
    boolean disableBackButtonOnPaymentsScreen;

    @Expose
    @SerializedName("enable_promos_for_vendor_cod")
    boolean enablePromosForVendorCOD;

    @Expose
    @SerializedName("o2_featured_image")
    String o2FeaturedImage;

    @Expose
    @SerializedName("o2_featured_image_thumb")
    String o2FeaturedImageThumb;

    /**
     * The lists and deliveryInfo start non-null so a reply without those keys still gives empty
     * values; an explicit JSON null replaces them with null.
     */
    @Expose
    @SerializedName("phones")
    ArrayList<String> phoneList = new ArrayList<>();

    /**
     * Numbers stay 0 when their keys are missing, so a cost or minimum of zero cannot be told
     * apart from an absent one.
     */
    @Expose
    @SerializedName("cost_for_one")
    double costForOne;

    @Expose
    @SerializedName("cost_display")
    String costDisplay;

    @Expose
    @SerializedName("min_order")
    double minOrder;

    @Expose
    @SerializedName("avg_delivery_time")
    float avgDeliveryTime;

    @Expose
    @SerializedName("avg_pickup_time")
    float avgPickupTime;

    @Expose
    @SerializedName("payment_display")
    String paymentDisplay;

    @Expose
    @SerializedName("highlight_dishes")
    String highlightDishes;

    @Expose
    @SerializedName("exclusive_text")
    String exclusiveZomatoText;

    @Expose
    @SerializedName("open_timing")
    String openTimingString;

    @Expose
    @SerializedName("has_online_payment")
    boolean hasOnlinePayment;

    @Expose
    @SerializedName("has_bogo_offer")
    boolean hasBogoOffer;

    @Expose
    @SerializedName("show_info_snippet")
    boolean showInfoSnippet;

    /**
     * Held as the raw int sent, while shouldTrackAsAd below is a boolean; the two come from
     * separate keys.
     */
    @Expose
    @SerializedName("is_o2_ad")
    int isO2Ad;

    @Expose
    @SerializedName("ad_type")
    String adType;

    @Expose
    @SerializedName("ad_position")
    int adPosition;

    @Expose
    @SerializedName("should_track_as_ad")
    boolean shouldTrackAsAd;

    /**
     * No default, so getOffer returns null when the reply has no "offer".
     */
    @Expose
    @SerializedName("offer")
    ZOffer offer;

    @Expose
    @SerializedName("delivery_info")
    DeliveryInfo deliveryInfo = new DeliveryInfo();

    @Expose
    @SerializedName("special_events")
    ArrayList<SpecialEvent> specialEvent = new ArrayList<>();

    @Expose
    @SerializedName("res_info")
    ArrayList<ResInfo> resInfoItems = new ArrayList<>();

    public String getDisableCookingInstructions() {
        return disableCookingInstructions;
    }

    public boolean isDisableBackButtonOnPaymentsScreen() {
        return disableBackButtonOnPaymentsScreen;
    }

    public boolean isEnablePromosForVendorCOD() {
        return enablePromosForVendorCOD;
    }

    public String getO2FeaturedImage() {
        return o2FeaturedImage;
    }

    public String getO2FeaturedImageThumb() {
        return o2FeaturedImageThumb;
    }

    public ArrayList<String> getPhoneList() {
        return phoneList;
    }

    public double getCostForOne() {
        return costForOne;
    }

    public String getCostDisplay() {
        return costDisplay;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public float getAvgDeliveryTime() {
        return avgDeliveryTime;
    }

    public float getAvgPickupTime() {
        return avgPickupTime;
    }

    public String getPaymentDisplay() {
        return paymentDisplay;
    }

    public String getHighlightDishes() {
        return highlightDishes;
    }

    public String getExclusiveZomatoText() {
        return exclusiveZomatoText;
    }

    public String getOpenTimingString() {
        return openTimingString;
    }

    public boolean isHasOnlinePayment() {
        return hasOnlinePayment;
    }

    public boolean isHasBogoOffer() {
        return hasBogoOffer;
    }

    public boolean isShowInfoSnippet() {
        return showInfoSnippet;
    }

    public int getIsO2Ad() {
        return isO2Ad;
    }

    public String getAdType() {
        return adType;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public boolean isShouldTrackAsAd() {
        return shouldTrackAsAd;
    }

    public ZOffer getOffer() {
        return offer;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public ArrayList<SpecialEvent> getSpecialEvent() {
        return specialEvent;
    }

    public ArrayList<ResInfo> getResInfoItems() {
        return resInfoItems;
    }

    /**
     * This method adds no copying of its own, so the clone shares phoneList, offer, deliveryInfo,
     * specialEvent and resInfoItems with the original. A change to a nested list or to the
     * DeliveryInfo through one is seen through the other.
     */
    @Override
    public Object clone() {
        Object clone;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new Object();
        }
        return clone;
    }

    /**
     * Gson fills the pre-built Restaurant when "restaurant" is present, so getRestaurant is
     * non-null unless that key holds null.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("restaurant")
        Restaurant restaurant = new Restaurant();

        public Restaurant getRestaurant() {
            return restaurant;
        }
    }

    /**
     * How the restaurant serves orders; the mode flags arrive as ints and the getters turn them
     * into booleans.
     */
    public static class DeliveryInfo implements Serializable {
        @Expose
        @SerializedName("preferred_mode")
        String preferredMode = "";

        @Expose
        @SerializedName("show_delivery_mode_screen")
        boolean showDeliveryModeScreen;

        @Expose
        @SerializedName("has_pickup_mode")
        int hasPickupMode;

        /**
         * Defaults to 1 while hasPickupMode defaults to 0, so a reply without either key reads as
         * delivery available and pickup not.
         */
        @Expose
        @SerializedName("has_delivery_mode")
        int hasDeliveryMode = 1;

        /**
         * Parsed from its own key inside "delivery_info", independent of the top-level
         * has_online_payment, and the times and min order below are independent in the same way.
         */
        @Expose
        @SerializedName("has_online_payment")
        boolean hasOnlinePayment;

        @Expose
        @SerializedName("has_logistics")
        boolean hasLogistics;

        @Expose
        @SerializedName("avg_delivery_time")
        float avgDeliveryTime;

        @Expose
        @SerializedName("avg_pickup_time")
        float avgPickupTime;

        @Expose
        @SerializedName("min_order")
        double minOrder;

        public String getPreferredMode() {
            return preferredMode;
        }

        public boolean isShowDeliveryModeScreen() {
            return showDeliveryModeScreen;
        }

        public boolean isHasLogistics() {
            return hasLogistics;
        }

        public float getAvgDeliveryTime() {
            return avgDeliveryTime;
        }

        public float getAvgPickupTime() {
            return avgPickupTime;
        }

        public double getMinOrder() {
            return minOrder;
        }

        /**
         * True only for exactly 1, so a value of 0, 2 or -1 gives false; hasDeliveryMode works the
         * same way.
         */
        public boolean hasPickupMode() {
            return hasPickupMode == 1;
        }

        public boolean hasDeliveryMode() {
            return hasDeliveryMode == 1;
        }

        public boolean hasOnlinePayment() {
            return hasOnlinePayment;
        }
    }

    /**
     * A promotional banner whose text, image and two colors are strings sent by the server. They
     * have no defaults, so missing keys give null.
     */
    public static class SpecialEvent implements Serializable {
        @Expose
        @SerializedName("promo_text")
        String eventPromoText;

        @Expose
        @SerializedName("promo_image")
        String eventPromoImage;

        @Expose
        @SerializedName("text_color")
        String textColor;

        @Expose
        @SerializedName("bg_color")
        String backgroundColor;

        public String getEventPromoText() {
            return eventPromoText;
        }

        public String getEventPromoImage() {
            return eventPromoImage;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }

    /**
     * An info line with text, icon and colors; unlike SpecialEvent, every field defaults to "", so
     * callers get empty strings, not null, for missing keys.
     */
    public static class ResInfo implements Serializable {
        @Expose
        @SerializedName("text")
        String text = "";

        @Expose
        @SerializedName("icon")
        String icon = "";

        @Expose
        @SerializedName("text_color")
        String textColor = "";

        @Expose
        @SerializedName("bg_color")
        String bgColor = "";

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getBgColor() {
            return bgColor;
        }
    }
}
