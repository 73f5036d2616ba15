/*
 * Holds one menu item id that Gson reads from the reference_item key, with a getter and no setter.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferenceMenuItem implements Serializable{



    public int getReferenceMenuItemId() {
        return referenceMenuItemId;
    }

    @Expose
    @SerializedName("reference_item")
    int referenceMenuItemId;

}
