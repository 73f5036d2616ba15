/*
 * Gson model of a refund reply, holding the texts to show, wallet transaction and balance objects,
 * a tracking id and a subscription URL, with plain getters and setters. Fields start as empty
 * strings or new wallet objects. When Gson builds the object through its no-argument constructor,
 * a key missing from the JSON keeps that non-null default. RefundPaymentResponseContainer matches
 * an outer object whose "response" key holds this model.
 */
package com.library.zomato.ordering.order.placedorderflow.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.library.payments.wallets.WalletTransaction;

import java.io.Serializable;

/**
 * Serializable, so instances can be used where Java serialization is needed. Serializing succeeds
 * only when the WalletTransaction and WalletBalance held here are serializable too.
 */
public class RefundPaymentResponse implements Serializable {
    @Expose
    @SerializedName("status")
    private String status = "";

    @Expose
    @SerializedName("message")
    private String message = "";

    @Expose
    @SerializedName("title")
    private String title = "";

    @Expose
    @SerializedName("transaction")
    private WalletTransaction transaction = new WalletTransaction();

    @Expose
    @SerializedName("wallet")
    private WalletBalance wallet = new WalletBalance();

    @Expose
    @SerializedName("track_id")
    private String trackId = "";

    @Expose
    @SerializedName("subtitle")
    private String subtitle = "";

    @Expose
    @SerializedName("treats_subscription_url")
    private String treatsSubscriptionUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public WalletTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(WalletTransaction transaction) {
        this.transaction = transaction;
    }

    public WalletBalance getWallet() {
        return wallet;
    }

    public void setWallet(WalletBalance wallet) {
        this.wallet = wallet;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTreatsSubscriptionUrl() {
        return treatsSubscriptionUrl;
    }

    public void setTreatsSubscriptionUrl(String treatsSubscriptionUrl) {
        this.treatsSubscriptionUrl = treatsSubscriptionUrl;
    }

    public static class RefundPaymentResponseContainer implements Serializable {

        /**
         * This field has no default, so it stays null when the outer JSON lacks a "response" key.
         */
        @Expose
        @SerializedName("response")
        private RefundPaymentResponse responseModel;

        public RefundPaymentResponse getResponseModel() {
            return responseModel;
        }

        public void setResponseModel(RefundPaymentResponse responseModel) {
            this.responseModel = responseModel;
        }

    }

}
