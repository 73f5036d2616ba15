/*
 * A single tax entry from the menu response, read by Gson: an id, a name, a value, a type and an
 * is_percentage flag. Each field is stored under a tax-prefixed name that differs from its JSON
 * key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ZMenuTax implements Serializable {
    /**
     * This field is read from the JSON "id" key, and the fields below follow the same pattern:
     * "name", "value" and "type".
     */
    @Expose
    @SerializedName("id")
    int taxId;

    @Expose
    @SerializedName("name")
    String taxName;

    @Expose
    @SerializedName("value")
    double taxValue;

    @Expose
    @SerializedName("type")
    String taxType;

    @Expose
    @SerializedName("is_percentage")
    boolean percentage;

    public int getTaxId() {
        return taxId;
    }

    public String getTaxName() {
        return taxName;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public String getTaxType() {
        return taxType;
    }

    public boolean isPercentage() {
        return percentage;
    }
}
