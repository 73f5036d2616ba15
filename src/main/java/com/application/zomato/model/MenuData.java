/*
 * Holds the classified menu read from the "menu_classified" key, plus a second category list that
 * is set from code.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuData implements Serializable {

    @Expose
    @SerializedName("menu_classified")
    ArrayList<MenuCategory> menuClassified = new ArrayList<>();

    private ArrayList<MenuCategoryEntry> menuCategories = new ArrayList<>();

    public ArrayList<MenuCategory> getMenuClassified() {
        return menuClassified;
    }

    public void setMenuClassified(ArrayList<MenuCategory> menuClassified) {
        this.menuClassified = menuClassified;
    }

    public void setMenuCategories(ArrayList<MenuCategoryEntry> menuCategories) {
        this.menuCategories = menuCategories;
    }
}
