package com.application.zomato.settings.account.accountDeletion.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parsed reply to an account deletion; either field is null when the JSON lacks it.
 */
public class DeleteAccountResponse {

    @SerializedName("status") @Expose
    String status;

    @SerializedName("message") @Expose
    String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
