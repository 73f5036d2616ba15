package com.zomato.library.payments.vouchers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promo code the server accepted for a cart, with the message it shows for it.
 */
public class Voucher implements Serializable {

    @Expose
    @SerializedName("voucher_code")
    String voucherCode = "";

    @Expose
    @SerializedName("message")
    String message = "";

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getMessage() {
        return message;
    }
}
