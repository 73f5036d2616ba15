package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of a classified menu ("menu_classified"): its name and its pages (pictures).
 */
public class MenuCategory implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("items")
    ArrayList<MenuItem2> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<MenuItem2> getItems() {
        return items;
    }

    public ArrayList<MenuItem2> getMenuItems() {
        return items;
    }
}
