/*
 * Holds a name and a color string under the JSON keys "name" and "color". The two-argument
 * constructor is the only code that sets them, and there are no getters.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NameColor implements Serializable {
    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("color")
    String color;

    public NameColor(String name, String color) {
        this.name = name;
        this.color = color;
    }
}
