/*
 * Holds the cart payload for one plan purchase: the user, the plan, a VAT-number flag and a tag
 * image string, each bound to its JSON key by Gson annotations. CartDataResponse wraps it under
 * the "response" key.
 */
package com.application.zomato.red.screens.cart;

import com.application.zomato.model.UserData;
import com.application.zomato.red.model.Plan;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartData implements Serializable {

    @Expose
    @SerializedName("user")
    UserData user;

    @Expose
    @SerializedName("plan")
    Plan plan;

    @Expose
    @SerializedName("show_vat_number")
    int showVatNumber;

    @Expose
    @SerializedName("red_tag_image")
    String redTagImage;

    public Plan getPlan() {
        return plan;
    }

    public UserData getUser() {
        return user;
    }

    /**
     * The flag arrives as an int. Only exactly 1 shows the VAT row, so 0, 2 or an absent key
     * (which leaves the default 0) all hide it.
     */
    public boolean isVatNumberShown() {
        return showVatNumber == 1;
    }

    public String getRedTagImage() {
        return redTagImage;
    }

    public static class CartDataResponse implements Serializable {
        @Expose
        @SerializedName("response")
        CartData cartData;

        public CartData getCartData() {
            return cartData;
        }
    }
}
