/*
 * Describes a transit point read by Gson: its name, distance, mode and coordinates, plus a list of
 * lines. The fields start with non-null defaults, and no getters are defined.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransitInfo implements Serializable {
    @Expose
    @SerializedName("name")
    String name = "";

    @Expose
    @SerializedName("distance")
    double distance = 0;

    @Expose
    @SerializedName("mode")
    String mode = "";

    /**
     * The coordinates are strings defaulting to "0", not numbers. Any parsing happens outside this
     * class.
     */
    @Expose
    @SerializedName("latitude")
    String latitude = "0";

    @Expose
    @SerializedName("longitude")
    String longitude = "0";

    /**
     * Because the element type is Object, Gson fills this with generic maps and values rather than
     * typed lines.
     */
    @Expose
    @SerializedName("lines")
    ArrayList<Object> lines = new ArrayList<>();

    /**
     * Wraps a TransitInfo under the JSON key "location". Only a setter is defined.
     */
    public static class LocationWrapper implements Serializable {
        @Expose
        @SerializedName("location")
        TransitInfo location;

        public void setLocation(TransitInfo location) {
            this.location = location;
        }
    }
}
