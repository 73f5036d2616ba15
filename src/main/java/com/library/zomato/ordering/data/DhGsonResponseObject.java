/*
 * Holds four strings from a server reply, filled by Gson and read through getters only; nothing
 * here sets or checks them.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DhGsonResponseObject implements Serializable {
    @Expose
    @SerializedName("composite")
    String composite;

    @Expose
    @SerializedName("server_checksum")
    String serverChecksum;

    @Expose
    @SerializedName("secret")
    String secret;

    /**
     * The JSON key is spelled "envelop", so a reply that uses "envelope" would leave this field
     * null.
     */
    @Expose
    @SerializedName("envelop")
    String envelope;

    public String getComposite() {
        return composite;
    }

    public String getServerChecksum() {
        return serverChecksum;
    }

    public String getSecret() {
        return secret;
    }

    public String getEnvelope() {
        return envelope;
    }
}
