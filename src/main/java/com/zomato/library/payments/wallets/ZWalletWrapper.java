package com.zomato.library.payments.wallets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;

import java.io.Serializable;

/**
 * The user's credits wallet as the server gives it, with the payment methods saved for the user.
 */
public class ZWalletWrapper implements Serializable {

    @Expose
    @SerializedName("wallet")
    WalletBalance wallet;

    @Expose
    @SerializedName("payment_methods_details")
    PaymentMethodsHelper paymentMethods;

    public WalletBalance getWallet() {
        return wallet;
    }

    public WalletBalance getBalance() {
        return wallet;
    }

    public PaymentMethodsHelper getPaymentMethods() {
        return paymentMethods;
    }
}
