/*
 * Holds the status and message of the app-start answer as Gson fills them from JSON, and isSuccess
 * reads the status without regard to case.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The start configuration (start.json).
 */
public class AppStartConfig implements Serializable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Putting the constant first makes a null status give false instead of throwing, and both
        // "SUCCESS" and "Success" count as success.
        return "success".equalsIgnoreCase(status);
    }
}
