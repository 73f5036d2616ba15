/*
 * Gson reads the user's saved offers from the "offers" key; getOffers returns that live list,
 * which stays empty when the key is missing.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.model.DeliveryOffer;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The offers the user saved.
 */
public class SavedOffers implements Serializable {

    @Expose
    @SerializedName("offers")
    ArrayList<DeliveryOffer> offers = new ArrayList<>();

    public ArrayList<DeliveryOffer> getOffers() {
        return offers;
    }
}
