/*
 * A dialog builder that also takes the order items to show, returning a builder for chaining.
 */
package com.library.zomato.ordering.views.helper;

import com.library.zomato.ordering.data.OrderItem;
import com.zomato.ui.android.dialog.DialogBuilder;

import java.util.ArrayList;

public interface OrderDialogInterface extends DialogBuilder {

    public DialogBuilder setOrderItemsItems(ArrayList<OrderItem> orderItemsData);
}
