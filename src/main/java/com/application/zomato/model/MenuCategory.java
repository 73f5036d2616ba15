package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of a classified menu ("menu_classified").
 */
public class MenuCategory implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("items")
    ArrayList<MenuCategoryEntry> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<MenuCategoryEntry> getItems() {
        return items;
    }

    public ArrayList<MenuCategoryEntry> getMenuItems() {
        return items;
    }
}
