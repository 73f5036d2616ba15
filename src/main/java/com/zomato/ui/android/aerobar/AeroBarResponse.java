package com.zomato.ui.android.aerobar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cards the server wants the aerobar to show.
 */
public class AeroBarResponse implements Serializable {

    @Expose
    @SerializedName("aerobar_items")
    ArrayList<AeroBarItem> items = new ArrayList<>();

    public ArrayList<AeroBarItem> getItems() {
        return items;
    }
}
