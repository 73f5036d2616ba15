/*
 * Gson model of the app configuration response. OuterContainer is the parse target for the
 * {"response": {...}} envelope, and getAppConfigObject hands back the inner object. Most flags
 * arrive as ints where exactly 1 means true. Their getters test == 1 and their setters write 1 or
 * 0, so a set followed by a get round-trips. Field defaults apply to keys the server omits,
 * because Gson builds the object through the no-arg constructor before copying in the values it
 * finds.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.common.CommonLib;

import java.io.Serializable;

public class AppConfig implements Serializable {

    public static class OuterContainer implements Serializable {
        /**
         * Preset so that getAppConfigObject returns a defaulted object rather than null when the
         * "response" key is missing.
         */
        @Expose
        @SerializedName("response")
        AppConfig config = new AppConfig();

        public AppConfig getAppConfigObject() {
            return config;
        }
    }

    /**
     * Defaults to "failed", so a body without a status makes isStatus return false.
     */
    @Expose
    @SerializedName("status")
    private String status = "failed";

    /**
     * Has no initializer; an absent key leaves 0, which getIsPriority reads as false.
     */
    @Expose
    @SerializedName("is_priority")
    private int isPriority;


    @Expose
    @SerializedName("referrals_enabled")
    private int referralsEnabled = 0;

    @Expose
    @SerializedName("loyalty_enabled")
    private int loyaltyEnabled = 0;

    @Expose
    @SerializedName("unread_notifications")
    private int unread_notifications;

    /**
     * A value of 1 means blocked; any other value, including the default 0, reads as not blocked.
     */
    @Expose
    @SerializedName("user_blocked")
    private int userBlocked=0;
    
    @Expose
    @SerializedName("chat_header")
    private String chatHeaderText = "";

    @Expose
    @SerializedName("can_apply_referral_promo")
    private int canApplyReferralPromo=0;

    /**
     * Has only a getter here; a value of 1 makes getIsRatingOptional true.
     */
    @Expose
    @SerializedName("is_rating_optional")
    private int isRatingOptional = 0;

    @Expose
    @SerializedName("track_user")
    private int isTrackUser=0;

    @Expose
    @SerializedName("blocker_message")
    private String blockerMessage="";

    @Expose
    @SerializedName("support_email")
    private String supportEmail="";


    @Expose
    @SerializedName("total_orders_value_display")
    private String totalOrdersValueDisplay = "";

    @Expose
    @SerializedName("total_orders_count")
    private int totalOrdersCount = 0;

    @Expose
    @SerializedName("membership_url")
    private String treatsMembershipUrl = "";

    @Expose
    @SerializedName("membership_status")
    private String treatsMembershipStatus = "";

    @Expose
    @SerializedName("membership_status_color")
    private String treatsMembershipStatusColor = "";

    /**
     * Sent as a JSON boolean rather than the 0/1 ints used by most other flags.
     */
    @Expose
    @SerializedName("is_subscribed")
    private boolean isTreatsSubscribed;

    @Expose
    @SerializedName("show_crystal_flow")
    private boolean showCrystalFlow;

    /**
     * Gson runs this constructor before applying the JSON, so the default is the opposite of
     * CommonLib.isPreCrystal at parse time. For example, with isPreCrystal false, showCrystalFlow
     * is true unless the body sends "show_crystal_flow": false.
     */
    public AppConfig() {
        showCrystalFlow = !CommonLib.isPreCrystal;
    }

    /**
     * Values other than exactly 1, such as 2 or -1, read as false.
     */
    public boolean getIsTrackUser(){
        return isTrackUser == 1;
    }

    public boolean getIsShowCrystalFlow(){
        return showCrystalFlow;
    }

    public void setIsShowCrystalFlow(boolean showCrystalFlow) {
        this.showCrystalFlow = showCrystalFlow;
    }

    /**
     * Writes 1 or 0, so getIsTrackUser returns the boolean just set.
     */
    public void setIsTrackUser(boolean isTrackUser){
        if(isTrackUser)
            this.isTrackUser=1;
        else
            this.isTrackUser=0;
    }

    public String getBlockerMessage(){
        return blockerMessage;
    }

    public void setBlockerMessage(String blockerMessage){
        this.blockerMessage=blockerMessage;
    }

    public String getSupportEmail(){
        return supportEmail;
    }

    public void setSupportEmail(String  supportEmail){
        this.supportEmail=supportEmail;
    }

    public boolean isCanApplyReferralPromo() {
        return canApplyReferralPromo == 1;
    }

    public void setCanApplyReferralPromo(boolean canApplyReferralPromo) {
        if(canApplyReferralPromo)
            this.canApplyReferralPromo = 1;
        else
            this.canApplyReferralPromo = 0;
    }

    /**
     * Takes the raw int, unlike the boolean setters, so any value can be stored; only 1 reads back
     * as true.
     */
    public void setIsPriority(int isPriority)
    {
        this.isPriority = isPriority;
    }
    public boolean getIsPriority()
    {
        return isPriority==1;
    }

    /**
     * The match is case-sensitive: "success" gives true, while "Success" or the default "failed"
     * give false.
     */
    public boolean isStatus() {
        return status.equals("success");
    }

    /**
     * Writes one of the two strings that isStatus distinguishes.
     */
    public void setStatus(boolean status) {
        if(status)
            this.status = "success";
        else
            this.status = "failed";
    }

    public boolean isReferralsEnabled() {
        return referralsEnabled == 1;
    }

    public void setReferralsEnabled(boolean referralsEnabled) {
        if(referralsEnabled)
            this.referralsEnabled = 1;
        else
            this.referralsEnabled = 0;
    }

    public boolean isLoyaltyEnabled() {
        return loyaltyEnabled == 1;
    }

    public void setLoyaltyEnabled(boolean loyaltyEnabled) {
        if(loyaltyEnabled)
            this.loyaltyEnabled = 1;
        else
            this.loyaltyEnabled = 0;
    }

    public boolean isUserBlocked() {
        return userBlocked==1;
    }

    public void setUserBlocked(boolean userBlocked){
        if(userBlocked)
            this.userBlocked=1;
        else
            this.userBlocked=0;
    }

    /**
     * Returns the raw count from "unread_notifications", which is 0 when the key is absent.
     */
    public int getUnread_notifications() {
        return unread_notifications;
    }

    public void setUnread_notifications(int unread_notifications) {
        this.unread_notifications = unread_notifications;
    }

    public String getChatHeaderText() {
        return chatHeaderText;
    }

    public void setChatHeaderText(String chatHeaderText) {
        this.chatHeaderText = chatHeaderText;
    }

    public boolean getIsRatingOptional() {
        return isRatingOptional == 1;
    }

    /**
     * The display text and the order count have getters but no setters in this class.
     */
    public String getTotalOrdersValueDisplay() {
        return totalOrdersValueDisplay;
    }

    public int getTotalOrdersCount() {
        return totalOrdersCount;
    }

    public String getTreatsMembershipUrl() {
        return treatsMembershipUrl;
    }

    public void setTreatsMembershipUrl(String treatsMembershipUrl) {
        this.treatsMembershipUrl = treatsMembershipUrl;
    }

    public boolean isTreatsSubscribed() {
        return isTreatsSubscribed;
    }

    public void setTreatsSubscribed(boolean treatsSubscribed) {
        isTreatsSubscribed = treatsSubscribed;
    }

    public String getTreatsMembershipStatusColor() {
        return treatsMembershipStatusColor;
    }

    public void setTreatsMembershipStatusColor(String treatsMembershipStatusColor) {
        this.treatsMembershipStatusColor = treatsMembershipStatusColor;
    }

    public String getTreatsMembershipStatus() {
        return treatsMembershipStatus;
    }

    public void setTreatsMembershipStatus(String treatsMembershipStatus) {
        this.treatsMembershipStatus = treatsMembershipStatus;
    }
}
