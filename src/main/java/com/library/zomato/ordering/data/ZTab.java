/*
 * Holds the state of one placed order as Gson reads it from a response, with Container reading it
 * from a "tab" key. It covers status codes, payment and refund details, delivery mode and texts,
 * timestamps, the delivery_boy_* position and contact fields, and answers about whether the order
 * was delivered and whether it was late. It also covers prompt and review data, referral, wallet,
 * preorder info and the user's phone. Nested Order, Restaurant, UserAddress and other objects are
 * kept as they come. The class has five setters: status, payment status, the contact flag,
 * favorite and delivery rating. Every other field is read-only after parsing.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.referral.Referral;
import com.zomato.library.payments.wallets.WalletBalance;
import java.io.Serializable;

public class ZTab implements Serializable {
    /**
     * This is one of six string fields that default to "" and stay non-null when the key is
     * absent. The other five are paymentMethod, currency, deliveryMode, deliveryAddressString and
     * vendorOrderID. All other strings are null when absent.
     */
    @Expose
    @SerializedName("id")
    String id = "";

    /**
     * Raw int codes, kept as they arrive. Both status and paymentStatus have setters, so local
     * code can change them after parsing.
     */
    @Expose
    @SerializedName("status")
    int status;

    @Expose
    @SerializedName("status_text")
    String statusText;

    @Expose
    @SerializedName("payment_status")
    int paymentStatus;

    @Expose
    @SerializedName("payment_method")
    String paymentMethod = "";

    @Expose
    @SerializedName("delivery_status")
    int deliveryStatus;

    /**
     * The nested objects have no initializer, so getOrder, getRestaurant and getUserAddress return
     * null when their keys are missing.
     */
    @Expose
    @SerializedName("order")
    Order order;

    @Expose
    @SerializedName("restaurant")
    Restaurant restaurant;

    @Expose
    @SerializedName("user_address")
    UserAddress userAddress;

    @Expose
    @SerializedName("city_id")
    int cityId;

    @Expose
    @SerializedName("currency")
    String currency = "";

    @Expose
    @SerializedName("currency_suffix")
    boolean currencySuffix;

    @Expose
    @SerializedName("delivery_mode")
    String deliveryMode = "";

    @Expose
    @SerializedName("delivery_label")
    String deliveryLabel;

    @Expose
    @SerializedName("delivery_message")
    String deliveryMessage;

    @Expose
    @SerializedName("delivery_text")
    String deliveryText;

    @Expose
    @SerializedName("delivery_time_text")
    String deliveryTimeText;

    @Expose
    @SerializedName("delivery_address")
    String deliveryAddressString = "";

    /**
     * Timestamps are kept as raw long values and are 0 when absent. createdTimestampStr is the
     * text the server sends alongside.
     */
    @Expose
    @SerializedName("created_timestamp")
    long createdTimestamp;

    @Expose
    @SerializedName("created_timestamp_str")
    String createdTimestampStr;

    @Expose
    @SerializedName("delivery_timestamp")
    long deliveryTimestamp;

    /**
     * The coordinates are 0.0 when absent, so a missing position reads the same as the point 0,0.
     */
    @Expose
    @SerializedName("delivery_boy_latitude")
    double deliveryBoyLatitude;

    @Expose
    @SerializedName("delivery_boy_longitude")
    double deliveryBoyLongitude;

    @Expose
    @SerializedName("delivery_boy_name")
    String deliveryBoyName;

    @Expose
    @SerializedName("delivery_boy_phone")
    String deliveryBoyPhone;

    @Expose
    @SerializedName("is_order_trackable")
    boolean orderTrackable;

    @Expose
    @SerializedName("vendor_order_id")
    String vendorOrderID = "";

    @Expose
    @SerializedName("acceptance_rate")
    String acceptanceRate;

    @Expose
    @SerializedName("acceptance_rate_string")
    String acceptanceRateString;

    @Expose
    @SerializedName("acceptance_rate_string_color")
    String acceptanceRateStringColor;

    @Expose
    @SerializedName("crystal_delivered_late_title")
    String crystalDeliveredLateTitle;

    @Expose
    @SerializedName("crystal_delivered_late_subtitle")
    String crystalDeliveredLateSubtitle;

    @Expose
    @SerializedName("crystal_not_delivered_text")
    String crystalNotDeliveredText;

    /**
     * This int is 0 when absent, so it can't show on its own whether an answer exists. The
     * matching ...Given boolean is a separate key.
     */
    @Expose
    @SerializedName("was_user_order_delivered_response")
    int wasUserOrderDeliveredResponse;

    @Expose
    @SerializedName("was_user_order_delivered_response_given")
    boolean wasUserOrderDeliveredResponseGiven;

    @Expose
    @SerializedName("was_user_order_delivered_late_response")
    boolean wasUserOrderDeliveredLateResponse;

    @Expose
    @SerializedName("was_user_order_delivered_late_response_given")
    boolean wasUserOrderDeliveredLateResponseGiven;

    @Expose
    @SerializedName("was_third_party_wallet_used")
    boolean wasThirdPartyWalletUsed;

    /**
     * Returned as a raw int by getIsPaymentRefunded, with no conversion to boolean.
     */
    @Expose
    @SerializedName("is_payment_refunded")
    int isPaymentRefunded;

    @Expose
    @SerializedName("refund_amount")
    double refundAmount;

    @Expose
    @SerializedName("refund_status_text")
    String refundStatusText;

    @Expose
    @SerializedName("refund_original_payment_mode")
    String refundOriginalPaymentModeString;

    @Expose
    @SerializedName("credits_used_amount")
    double zomatoCreditsUsedAmount;

    /**
     * WalletBalance and Referral come from the payments library and are kept as the parsed
     * objects. Each is null when its key is missing.
     */
    @Expose
    @SerializedName("wallet")
    WalletBalance wallet;

    @Expose
    @SerializedName("is_plan_purchased")
    boolean planPurchased;

    @Expose
    @SerializedName("treat_dish_display_text")
    String treatDishDisplayText;

    @Expose
    @SerializedName("treats_subscription_url")
    String treatsSubscriptionUrl;

    @Expose
    @SerializedName("should_show_referral")
    boolean shouldShowReferral;

    @Expose
    @SerializedName("referral")
    Referral referralData;

    @Expose
    @SerializedName("show_contact")
    boolean showContactZomato;

    @Expose
    @SerializedName("show_reorder_button")
    boolean showReorderButton;

    @Expose
    @SerializedName("is_favorite")
    boolean favorite;

    /**
     * A float that is 0 when absent. Its setter lets the value change locally after parsing.
     */
    @Expose
    @SerializedName("your_delivery_rating")
    float yourDeliveryRating;

    @Expose
    @SerializedName("has_running_experiment")
    boolean runningExperiment;

    @Expose
    @SerializedName("is_hard_prompt_one")
    boolean hardPromptOne;

    @Expose
    @SerializedName("is_hard_prompt_two")
    boolean hardPromptTwo;

    @Expose
    @SerializedName("is_soft_prompt_one")
    boolean softPromptOne;

    /**
     * These hold the data for the prompt and review views. They are null when absent, even if the
     * matching boolean flags above are true.
     */
    @Expose
    @SerializedName("hard_prompt_one_data")
    HardPromptOneData hardPromptOneData;

    @Expose
    @SerializedName("enter_review")
    EnterReviewViewData enterReviewViewData;

    @Expose
    @SerializedName("preorder_tab_info")
    PreOrderTabInfo preOrderTabInfo;

    @Expose
    @SerializedName("user_phone")
    String userPhone;

    @Expose
    @SerializedName("user_phone_country_id")
    int userPhoneCountryId;

    @Expose
    @SerializedName("is_user_phone_verified")
    boolean userPhoneVerified;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Both status setters write only this object. Nothing else in the class reacts to the change.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public Order getOrder() {
        return order;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public String getDeliveryLabel() {
        return deliveryLabel;
    }

    public String getDeliveryMessage() {
        return deliveryMessage;
    }

    public String getDeliveryText() {
        return deliveryText;
    }

    public String getDeliveryTimeText() {
        return deliveryTimeText;
    }

    public String getDeliveryAddressString() {
        return deliveryAddressString;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getCreatedTimestampStr() {
        return createdTimestampStr;
    }

    public long getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    public double getDeliveryBoyLatitude() {
        return deliveryBoyLatitude;
    }

    public double getDeliveryBoyLongitude() {
        return deliveryBoyLongitude;
    }

    public String getDeliveryBoyName() {
        return deliveryBoyName;
    }

    public String getDeliveryBoyPhone() {
        return deliveryBoyPhone;
    }

    public boolean isOrderTrackable() {
        return orderTrackable;
    }

    public String getVendorOrderID() {
        return vendorOrderID;
    }

    public String getAcceptanceRate() {
        return acceptanceRate;
    }

    public String getAcceptanceRateString() {
        return acceptanceRateString;
    }

    public String getAcceptanceRateStringColor() {
        return acceptanceRateStringColor;
    }

    public String getCrystalDeliveredLateTitle() {
        return crystalDeliveredLateTitle;
    }

    public String getCrystalDeliveredLateSubtitle() {
        return crystalDeliveredLateSubtitle;
    }

    public String getCrystalNotDeliveredText() {
        return crystalNotDeliveredText;
    }

    public int getWasUserOrderDeliveredResponse() {
        return wasUserOrderDeliveredResponse;
    }

    public boolean isWasUserOrderDeliveredResponseGiven() {
        return wasUserOrderDeliveredResponseGiven;
    }

    public boolean isWasUserOrderDeliveredLateResponse() {
        return wasUserOrderDeliveredLateResponse;
    }

    public boolean isWasUserOrderDeliveredLateResponseGiven() {
        return wasUserOrderDeliveredLateResponseGiven;
    }

    public boolean getWasThirdPartyWalletUsed() {
        return wasThirdPartyWalletUsed;
    }

    /**
     * Unlike the other yes/no fields, this one stays an int.
     */
    public int getIsPaymentRefunded() {
        return isPaymentRefunded;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public String getRefundStatusText() {
        return refundStatusText;
    }

    public String getRefundOriginalPaymentModeString() {
        return refundOriginalPaymentModeString;
    }

    public double getZomatoCreditsUsedAmount() {
        return zomatoCreditsUsedAmount;
    }

    public WalletBalance getWallet() {
        return wallet;
    }

    public boolean isPlanPurchased() {
        return planPurchased;
    }

    public String getTreatDishDisplayText() {
        return treatDishDisplayText;
    }

    public String getTreatsSubscriptionUrl() {
        return treatsSubscriptionUrl;
    }

    public boolean isShouldShowReferral() {
        return shouldShowReferral;
    }

    public Referral getReferralData() {
        return referralData;
    }

    public boolean isShowContactZomato() {
        return showContactZomato;
    }

    /**
     * Overrides the parsed show_contact value in memory only.
     */
    public void setShowContactZomato(boolean showContactZomato) {
        this.showContactZomato = showContactZomato;
    }

    public boolean isShowReorderButton() {
        return showReorderButton;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Changes the parsed is_favorite value in memory only.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public float getYourDeliveryRating() {
        return yourDeliveryRating;
    }

    public void setYourDeliveryRating(float yourDeliveryRating) {
        this.yourDeliveryRating = yourDeliveryRating;
    }

    public boolean hasRunningExperiment() {
        return runningExperiment;
    }

    public boolean isHardPromptOne() {
        return hardPromptOne;
    }

    public boolean isHardPromptTwo() {
        return hardPromptTwo;
    }

    public boolean isSoftPromptOne() {
        return softPromptOne;
    }

    public HardPromptOneData getHardPromptOneData() {
        return hardPromptOneData;
    }

    public EnterReviewViewData getEnterReviewViewData() {
        return enterReviewViewData;
    }

    public PreOrderTabInfo getPreOrderTabInfo() {
        return preOrderTabInfo;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public int getUserPhoneCountryId() {
        return userPhoneCountryId;
    }

    public boolean isUserPhoneVerified() {
        return userPhoneVerified;
    }

    /**
     * The wrapper for the "tab" key. Its tab starts as a new ZTab, so getTab is non-null when the
     * key is missing.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("tab")
        ZTab tab = new ZTab();

        public ZTab getTab() {
            return tab;
        }
    }
}
