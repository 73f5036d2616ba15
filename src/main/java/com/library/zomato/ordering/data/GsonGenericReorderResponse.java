package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A reorder reply: status, message and code beside the ZTab for the order, the same four keys that
 * MakeOnlineOrderResponse starts with.
 */
public class GsonGenericReorderResponse implements Serializable {
    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    /**
     * Stays 0 when the reply has no "code" key.
     */
    @Expose
    @SerializedName("code")
    int code;

    @Expose
    @SerializedName("tab")
    ZTab tab;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public ZTab getTab() {
        return tab;
    }
}
