/*
 * A single charge line from the menu response, read by Gson: an id, a name, a numeric value, a
 * type string and an is_percentage flag. No arithmetic is done on these values here.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ZMenuCharge implements Serializable {
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("value")
    double value;

    @Expose
    @SerializedName("type")
    String type;

    /**
     * The flag tells how value is meant: as a percentage or as a plain amount. It is false when
     * the key is absent.
     */
    @Expose
    @SerializedName("is_percentage")
    boolean percentage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public boolean isPercentage() {
        return percentage;
    }
}
