package com.zomato.library.payments.wallets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's credits wallet: its type ("self" for the user's own), the balance as a number and as
 * shown, the amount applied to the current payment and the coupon code it came with.
 */
public class WalletBalance implements Serializable {

    @Expose
    @SerializedName("type")
    String type = "";

    @Expose
    @SerializedName("balance")
    double balance;

    @Expose
    @SerializedName("display_balance")
    String displayBalance = "";

    @Expose
    @SerializedName("amount")
    float amount;

    @Expose
    @SerializedName("code")
    String code = "";

    public String getType() {
        return type;
    }

    public double getBalance() {
        return balance;
    }

    public String getDisplayBalance() {
        return displayBalance;
    }

    public void setDisplayBalance(String displayBalance) {
        this.displayBalance = displayBalance;
    }

    public String getBalanceText() {
        return displayBalance;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }
}
