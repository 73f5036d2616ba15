/*
 * Static helpers for order screens: checking whether a cached cart is still usable, summing item
 * quantities, colouring a delivery status label and screening a phone number string. The private
 * constructor blocks instantiation. The first three return false or zero, or do nothing, on null
 * input.
 */
package com.library.zomato.ordering.utils;

import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.ZTab;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

public class ZOrderHelperFunctions {
    private ZOrderHelperFunctions() {
    }

    public static boolean isCartSaved(SavedCart savedCart) {
        // Any failed check also clears the cached cart through ZUtil. 3600000 ms is one hour, so a
        // cart stamped 59 minutes ago passes and one stamped 60 minutes ago is removed.
        boolean isSaved = false;
        // a saved cart is only kept for one hour
        if (savedCart == null || savedCart.getOrder() == null || savedCart.getOrder().getDishes() == null || savedCart.getOrder().getDishes().size() <= 0 || System.currentTimeMillis() - savedCart.getTimestamp() >= 3600000L) {
            ZUtil.removeSavedCartFromCache();
        } else {
            isSaved = true;
        }
        return isSaved;
    }

    public static int getItemsCount(ArrayList<OrderItem> items) {
        int itemCount = 0;
        if (!(items == null || items.isEmpty())) {
            for (OrderItem item : items) {
                if (item != null) {
                    // Sums quantities, not entries: items with quantities 2 and 3 give 5, and null
                    // entries are skipped.
                    itemCount += item.getQuantity();
                }
            }
        }
        return itemCount;
    }

    public static void setDeliveryStatusTextColor(ZTab ztab, TextView deliveryStatusTV) {
        if (ztab != null && deliveryStatusTV != null && !StringUtils.isBlank(ztab.getDeliveryMode())) {
            // A preorder with payment status 0 is red. A preorder with status 1 or 2 is green.
            // Every other case goes on: status 6 or 2 is green, status 7 or 8 or payment status 0
            // is red, and anything else is dark yellow. For example, mode "delivery" with status 5
            // and payment status 1 comes out dark yellow.
            if ("preorder".equalsIgnoreCase(ztab.getDeliveryMode()) && ztab.getPaymentStatus() == 0) {
                deliveryStatusTV.setTextColor(ResourceUtils.getColor2(R.color.color_red));
            } else if (!"preorder".equalsIgnoreCase(ztab.getDeliveryMode()) || !(ztab.getStatus() == 1 || ztab.getStatus() == 2)) {
                if (!(ztab.getStatus() == 6 || ztab.getStatus() == 2)) {
                    if (ztab.getStatus() == 7 || ztab.getStatus() == 8 || ztab.getPaymentStatus() == 0) {
                        deliveryStatusTV.setTextColor(ResourceUtils.getColor2(R.color.color_red));
                        return;
                    } else {
                        deliveryStatusTV.setTextColor(ResourceUtils.getColor2(R.color.color_yellow_dark));
                        return;
                    }
                }
                deliveryStatusTV.setTextColor(ResourceUtils.getColor2(R.color.color_green));
            } else {
                deliveryStatusTV.setTextColor(ResourceUtils.getColor2(R.color.color_green));
            }
        }
    }

    public static boolean doesPhoneNumberExistsAndItsValueIsNotEqualToNA(String phoneNumber) {
        // The trimmed length must exceed 3 and the raw string must not equal "NA". For example, "
        // 12 " fails with a trimmed length of 2, while "9876" passes.
        return (StringUtils.isBlank(phoneNumber) || phoneNumber.trim().length() <= 3 || phoneNumber.equals("NA")) ? false : true;
    }
}
