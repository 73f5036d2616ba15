/*
 * Gson model of a cart calculation result: the priced order, the applied promo voucher, payment
 * method details, vendor offers, and the cash-with-plan flag and text. Container is the parse
 * target for the {"response": {...}} envelope. The constructor presets order, voucher, message,
 * code and orderJson, so these are non-null when their keys are missing. paymentMethodsCollection,
 * status and vendorOfferContainers stay null unless the server sends them.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.vouchers.Voucher;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class CalculateCart implements Serializable {
    @Expose
    @SerializedName("payment_methods_details")
    PaymentMethodsHelper paymentMethodsCollection;

    @Expose
    @SerializedName("order")
    Order order;

    @Expose
    @SerializedName("promo")
    Voucher voucher;

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    @Expose
    @SerializedName("code")
    int code;

    /**
     * Has no default, so getVendorOfferContainers returns null when "offers" is absent, and
     * callers must check before iterating.
     */
    @Expose
    @SerializedName("offers")
    private ArrayList<VendorOffer.Container> vendorOfferContainers;

    /**
     * A value of 1 means cash is disabled with a plan; the getter converts it to a boolean and the
     * setter writes back 1 or 0.
     */
    @Expose
    @SerializedName("is_cash_disabled_with_plan")
    private int isCashDisabledWithPlan = 0;

    @Expose
    @SerializedName("cash_disabled_bottom_text_with_plan")
    private String cashDisabledBottomTextWithPlan = "";

    /**
     * Carries no Gson annotations, unlike the other fields; it starts empty and changes through
     * setOrderJson.
     */
    private String orderJson;

    public CalculateCart() {
        order = new Order();
        voucher = new Voucher();
        message = "";
        code = 0;
        orderJson = "";
    }

    public PaymentMethodsHelper getPaymentMethodsCollection() {
        return paymentMethodsCollection;
    }

    public void setPaymentMethodsCollection(PaymentMethodsHelper paymentMethodsCollection) {
        this.paymentMethodsCollection = paymentMethodsCollection;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    /**
     * Has no default and returns null when the server omits the status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<VendorOffer.Container> getVendorOfferContainers() {
        return vendorOfferContainers;
    }

    public void setVendorOfferContainers(ArrayList<VendorOffer.Container> vendorOfferContainers) {
        this.vendorOfferContainers = vendorOfferContainers;
    }

    /**
     * Only a value of exactly 1 counts as true.
     */
    public boolean isCashDisabledWithPlan() {
        return isCashDisabledWithPlan == 1;
    }

    public void setIsCashDisabledWithPlan(boolean isCashDisabledWithPlan) {
        if (isCashDisabledWithPlan)
            this.isCashDisabledWithPlan = 1;
        else
            this.isCashDisabledWithPlan = 0;
    }

    public String getCashDisabledBottomTextWithPlan() {
        return cashDisabledBottomTextWithPlan;
    }

    public void setCashDisabledBottomTextWithPlan(String cashDisabledBottomTextWithPlan) {
        this.cashDisabledBottomTextWithPlan = cashDisabledBottomTextWithPlan;
    }

    public String getOrderJson() {
        return orderJson;
    }

    public void setOrderJson(String orderJson) {
        this.orderJson = orderJson;
    }

    public static class Container implements Serializable {
        @Expose
        @SerializedName("response")
        CalculateCart cart;

        /**
         * Preset so that getCart is non-null even when the body has no "response" key.
         */
        public Container() {
            cart = new CalculateCart();
        }

        public CalculateCart getCart() {
            return cart;
        }

        public void setCart(CalculateCart cart) {
            this.cart = cart;
        }
    }
}
