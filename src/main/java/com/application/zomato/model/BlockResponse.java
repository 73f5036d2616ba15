/*
 * Holds the reply to a block request: its status, its message and the block state that results,
 * each filled from the JSON key named on the field.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The answer to blocking a user.
 */
public class BlockResponse implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    /**
     * When the "is_blocked" key is missing, this keeps the Java default of false.
     */
    @Expose
    @SerializedName("is_blocked")
    boolean blocked;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
