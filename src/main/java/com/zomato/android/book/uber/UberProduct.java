package com.zomato.android.book.uber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one ride product near the user, with the seconds a car needs to reach them.
 */
public class UberProduct implements Serializable {

    @SerializedName("estimate")
    @Expose
    private int etaSeconds;

    public int getEtaSeconds() {
        return etaSeconds;
    }
}
