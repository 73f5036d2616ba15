/*
 * A reply carrying a status string and a uuid, read through getters only; each is null when its
 * key is missing.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class GsonGenericAccessUuidResponse implements Serializable {
    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("uuid")
    String uuid;

    public String getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }
}
