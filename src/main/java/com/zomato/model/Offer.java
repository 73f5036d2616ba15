/*
 * Describes an offer with an id, name, type, numeric value and percentage flag read from JSON;
 * only the name has a getter.
 */
package com.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Offer implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    private String id = "";
    @Expose
    @SerializedName("name")
    private String name = "";
    @Expose
    @SerializedName("type")
    private String type = "";
    @Expose
    @SerializedName("value")
    private double value = 0;
    @Expose
    @SerializedName("is_percentage")
    private int percentage = 0;


    /**
     * Object.clone copies each field, and all of them are Strings or primitives, so the copy
     * shares no mutable state; callers must cast the result to Offer.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new Object();
        }
    }


    public String getName() {
        return name;
    }


}
