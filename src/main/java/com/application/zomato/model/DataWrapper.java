/*
 * Holds a status with a payload kept as an unparsed string, and the nested item unwraps the JSON
 * "response" object.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A status and a raw payload.
 */
public class DataWrapper implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    /**
     * Kept as a plain String, so any structure inside it has to be parsed by the caller.
     */
    @Expose
    @SerializedName("data")
    String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public static class DataWrapperItem implements Serializable {

        @Expose
        @SerializedName("response")
        DataWrapper response;

        /**
         * Null when the JSON had no "response" key.
         */
        public DataWrapper toDataWrapper() {
            return response;
        }
    }
}
