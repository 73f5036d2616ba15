/*
 * The signed-in user's profile from the server, with addresses parsed as wrapped
 * UserAddress.Container entries and unwrapped on demand by getAddresses.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("delivery_alias")
    String deliveryAlias;

    @Expose
    @SerializedName("phone")
    String phone;

    @Expose
    @SerializedName("phone_country_id")
    int phoneCountryId;

    /**
     * False when the key is missing; phoneCountryId likewise stays 0.
     */
    @Expose
    @SerializedName("is_phone_verified")
    boolean phoneVerified;

    @Expose
    @SerializedName("addresses")
    ArrayList<UserAddress.Container> addressContainers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliveryAlias() {
        return deliveryAlias;
    }

    public void setDeliveryAlias(String deliveryAlias) {
        this.deliveryAlias = deliveryAlias;
    }

    public String get_phone() {
        return phone;
    }

    public int getPhoneCountryId() {
        return phoneCountryId;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    /**
     * Builds a fresh list on every call, one entry per container in order, so adding to or
     * removing from the result never changes addressContainers; two containers give a two-element
     * list. An explicit JSON null for "addresses" gives an empty list, and a container whose
     * address is null adds a null entry.
     */
    public ArrayList<UserAddress> getAddresses() {
        ArrayList<UserAddress> addresses = new ArrayList<>();
        if (addressContainers != null) {
            for (UserAddress.Container container : addressContainers) {
                addresses.add(container.getUserAddress());
            }
        }
        return addresses;
    }
}
