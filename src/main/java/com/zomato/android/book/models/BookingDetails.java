/*
 * Gson fills each field from the JSON key in its annotation, and Serializable lets a whole booking
 * ride in an Intent extra, as CheckAvailabilityActivity reads "booking_details" to modify one.
 * ResponseContainer unwraps a single booking from its answer. Most fields are read-only. Setters
 * exist for the restaurant, the status with its colour and description, and the modifiable,
 * cancellable, modified, past and polling values. Keys missing from the JSON leave objects null
 * and ints 0.
 */
package com.zomato.android.book.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one table booking, as the booking details and history answers carry it.
 */
public class BookingDetails implements Serializable {

    /**
     * Maps the outer "response" key onto the booking.
     */
    public static class ResponseContainer implements Serializable {
        @SerializedName("response")
        @Expose
        BookingDetails bookingDetails;

        /**
         * Null when the answer carries no "response" object.
         */
        public BookingDetails getBookingDetails() {
            return bookingDetails;
        }
    }

    /**
     * CheckAvailabilityActivity sends this as order_id with both the availability check and the
     * booking form when a booking is being modified.
     */
    @SerializedName("order_id")
    @Expose
    private String orderId;

    @SerializedName("booking_source")
    @Expose
    private String bookingSource;

    /**
     * This package's Restaurant, which is a different type from the Restaurant2 that
     * CheckAvailabilityActivity needs in its "res" extra.
     */
    @SerializedName("restaurant")
    @Expose
    private Restaurant restaurant;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("status_color")
    @Expose
    private String statusColor;

    @SerializedName("status_description")
    @Expose
    private String statusDescription;

    /**
     * Kept as text. CheckAvailabilityActivity takes its first ten characters as the day
     * ("yyyy-MM-dd"), so a value shorter than that, or null, makes that screen throw.
     */
    @SerializedName("booking_time")
    @Expose
    private String bookingTime;

    /**
     * An int here, but CheckAvailabilityActivity writes it into a text field. A missing key gives
     * 0.
     */
    @SerializedName("party_size")
    @Expose
    private int partySize;

    @SerializedName("deal_id")
    @Expose
    private String dealId;

    @SerializedName("deal_title")
    @Expose
    private String dealTitle;

    @SerializedName("deal_description")
    @Expose
    private String dealDescription;

    @SerializedName("mapping")
    @Expose
    private Mapping mapping;

    /**
     * The yes/no values that follow (modifiable, cancellable, past booking, continue polling, the
     * birthday, anniversary and first-time flags, the provider image side) are ints as the JSON
     * sends them, so callers compare numbers rather than test booleans.
     */
    @SerializedName("modifiable")
    @Expose
    private int modifiable;

    @SerializedName("cancellable")
    @Expose
    private int cancellable;

    @SerializedName("cancellable_text")
    @Expose
    private String cancellableText;

    @SerializedName("modified_flag")
    @Expose
    private String modifiedFlag;

    @SerializedName("past_booking_flag")
    @Expose
    private int pastBookingFlag;

    /**
     * Kept as the server sends them. Nothing in this class starts or times any polling.
     */
    @SerializedName("continue_polling")
    @Expose
    private int continuePolling;

    @SerializedName("polling_frequency")
    @Expose
    private int pollingFrequency;

    /**
     * The same CancelReasons type that PopupActivity hands, under "cancel_reasons", to the reasons
     * popup.
     */
    @SerializedName("cancellation_reasons")
    @Expose
    private CancelReasons cancellationReasons;

    /**
     * The diner's name, phone and email arrive as separate strings, and nothing here joins or
     * checks them.
     */
    @SerializedName("diner_first_name")
    @Expose
    private String dinerFirstName;

    @SerializedName("diner_last_name")
    @Expose
    private String dinerLastName;

    @SerializedName("diner_phone")
    @Expose
    private String dinerPhone;

    @SerializedName("diner_email")
    @Expose
    private String dinerEmail;

    @SerializedName("is_birthday")
    @Expose
    private int isBirthday;

    @SerializedName("is_anniversary")
    @Expose
    private int isAnniversary;

    @SerializedName("is_firsttime")
    @Expose
    private int isFirsttime;

    @SerializedName("notes")
    @Expose
    private String notes;

    @SerializedName("message_from_restaurant")
    @Expose
    private String messageFromRestaurant;

    @SerializedName("booking_provider_image")
    @Expose
    private String bookingProviderImage;

    @SerializedName("booking_provider_name")
    @Expose
    private String bookingProviderName;

    @SerializedName("booking_provider_show_image_on_left")
    @Expose
    private int bookingProviderShowImageOnLeft;

    @SerializedName("booking_provider_confirmation_id")
    @Expose
    private String bookingProviderConfirmationId;

    /**
     * The amount is kept as a string, so no number format or currency is applied here.
     */
    @SerializedName("booking_amount")
    @Expose
    private String bookingAmount;

    @SerializedName("booking_amount_info")
    @Expose
    private String bookingAmountInfo;

    @SerializedName("inbound_phone")
    @Expose
    private String inboundPhone;

    @SerializedName("support_timings")
    @Expose
    private String supportTimings;

    public String getOrderId() {
        return orderId;
    }

    public String getBookingSource() {
        return bookingSource;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    /**
     * Each setter only changes this object, and nothing in this class sends the change anywhere.
     */
    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * Null when the answer had no "booking_time".
     */
    public String getBookingTime() {
        return bookingTime;
    }

    /**
     * 0 when the key was missing, which a modify would then put into the party size field as "0".
     */
    public int getPartySize() {
        return partySize;
    }

    public String getDealId() {
        return dealId;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public String getDealDescription() {
        return dealDescription;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public int getModifiable() {
        return modifiable;
    }

    public void setModifiable(int modifiable) {
        this.modifiable = modifiable;
    }

    public int getCancellable() {
        return cancellable;
    }

    public void setCancellable(int cancellable) {
        this.cancellable = cancellable;
    }

    public String getCancellableText() {
        return cancellableText;
    }

    public String getModifiedFlag() {
        return modifiedFlag;
    }

    public void setModifiedFlag(String modifiedFlag) {
        this.modifiedFlag = modifiedFlag;
    }

    public int getPastBookingFlag() {
        return pastBookingFlag;
    }

    public void setPastBookingFlag(int pastBookingFlag) {
        this.pastBookingFlag = pastBookingFlag;
    }

    public int getContinuePolling() {
        return continuePolling;
    }

    public void setContinuePolling(int continuePolling) {
        this.continuePolling = continuePolling;
    }

    public int getPollingFrequency() {
        return pollingFrequency;
    }

    public void setPollingFrequency(int pollingFrequency) {
        this.pollingFrequency = pollingFrequency;
    }

    /**
     * Null when the booking carries no cancellation_reasons.
     */
    public CancelReasons getCancellationReasons() {
        return cancellationReasons;
    }

    public String getDinerFirstName() {
        return dinerFirstName;
    }

    public String getDinerLastName() {
        return dinerLastName;
    }

    public String getDinerPhone() {
        return dinerPhone;
    }

    public String getDinerEmail() {
        return dinerEmail;
    }

    public int getIsBirthday() {
        return isBirthday;
    }

    public int getIsAnniversary() {
        return isAnniversary;
    }

    public int getIsFirsttime() {
        return isFirsttime;
    }

    public String getNotes() {
        return notes;
    }

    public String getMessageFromRestaurant() {
        return messageFromRestaurant;
    }

    public String getBookingProviderImage() {
        return bookingProviderImage;
    }

    public String getBookingProviderName() {
        return bookingProviderName;
    }

    public int getBookingProviderShowImageOnLeft() {
        return bookingProviderShowImageOnLeft;
    }

    public String getBookingProviderConfirmationId() {
        return bookingProviderConfirmationId;
    }

    public String getBookingAmount() {
        return bookingAmount;
    }

    public String getBookingAmountInfo() {
        return bookingAmountInfo;
    }

    public String getInboundPhone() {
        return inboundPhone;
    }

    /**
     * Returns support_timings under a getter name that does not follow the field's name, so
     * callers must use it as spelled.
     */
    public String getZomatoTimimgs() {
        return supportTimings;
    }
}
