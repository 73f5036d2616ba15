package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A dish on a menu: its name and price text.
 */
public class Dish implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("price")
    String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
