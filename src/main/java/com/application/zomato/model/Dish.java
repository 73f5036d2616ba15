package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A dish of the day's menu with its price.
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
