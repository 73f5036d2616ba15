package com.zomato.library.payments.wallets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One movement of the credits wallet, e.g. a refund of a rejected order.
 */
public class WalletTransaction implements Serializable {

    @Expose
    @SerializedName("amount")
    double amount;

    @Expose
    @SerializedName("message")
    String message = "";
}
