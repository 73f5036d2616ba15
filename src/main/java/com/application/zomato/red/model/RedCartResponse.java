/*
 * Gson model of the Red cart calculation reply: a status code with an optional message, the priced
 * cart lines, the payment methods to offer and an optional promo voucher. The payload arrives
 * nested under a "response" key, which ResponseWrapper unwraps.
 */
package com.application.zomato.red.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.library.payments.vouchers.Voucher;

import java.io.Serializable;
import java.util.ArrayList;

public class RedCartResponse implements Serializable {
    @Expose
    @SerializedName("message")
    String message;
    /**
     * RedPaymentsFragment shows message as an alert only when code equals 1 and message is
     * non-blank.
     */
    @Expose
    @SerializedName("code")
    int code;
    @Expose
    @SerializedName("cart_items")
    ArrayList<CartItem> cartItems;
    @Expose
    @SerializedName("payment_methods")
    PaymentMethodsHelper paymentMethods;
    @Expose
    @SerializedName("promo")
    Voucher promo;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public Voucher getPromo() {
        return promo;
    }

    public PaymentMethodsHelper getPaymentMethods() {
        return paymentMethods;
    }

    public ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public static class ResponseWrapper {
        @Expose
        @SerializedName("response")
        RedCartResponse response;

        public RedCartResponse getResponse() {
            return response;
        }
    }
}
