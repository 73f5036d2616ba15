/*
 * Gson model of the change-password reply; status and message come from the JSON keys of the same
 * names and are read back through the two getters.
 */
package com.application.zomato.settings.account.changePassword.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {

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
