/*
 * On each bind, decides whether to show the minimum-order line. It uses the menu read through
 * DeliveryMenuActivityDataCallbacks and the first subtotal2 entry of the order. Any missing piece
 * (callbacks, menu, order or subtotal) hides the row, so it appears only when all the data is
 * present.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.util.ResourceUtils;

/**
 * Top row of the cart: tells how much the minimum order is while the subtotal is below it, and is
 * hidden otherwise or when the restaurant accepts orders below the minimum.
 */
public class CartMinOrderTextViewHolder extends RecyclerView.ViewHolder {

    private Activity mActivity;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private int width;

    //layout
    public ZTextView minOrderText;

    public CartMinOrderTextViewHolder(View parent, Activity activity, CartFragmentCallbacks callbacks,
                                      DeliveryMenuActivityDataCallbacks dmaDataCallbacks, int width) {
        super(parent);
        mActivity = activity;
        mCartFragmentCallbacks = callbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.width = width;

        minOrderText = (ZTextView) parent.findViewById(R.id.min_order_text);
    }

    public void bind(Order order, int position) {
        ZMenuInfo deliveryMenuInfo = dmaDataCallbacks != null ? dmaDataCallbacks.getMenu() : null;
        // Only index 0 of subtotal2 is compared, and equality hides the row. With a minimum order
        // of 150, a total_cost of 120 shows the line, while 150 or more hides it.
        if (deliveryMenuInfo == null || deliveryMenuInfo.isAcceptBelowMinOrder() || order == null
                || order.getSubtotal2() == null || order.getSubtotal2().isEmpty()
                || order.getSubtotal2().get(0).getTotal_cost() >= deliveryMenuInfo.getMinOrder()) {
            minOrderText.setVisibility(View.GONE);
            return;
        }
        // Uses the same string and price format as the delivery page, so a whole amount such as
        // 150 shows no decimals.
        minOrderText.setText(ResourceUtils.getFormattedString(R.string.min_order_string,
                ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getMinOrder(),
                        deliveryMenuInfo.isCurrencySuffix())));
        // A recycled holder may have been hidden on an earlier bind, so visibility is set back
        // explicitly.
        minOrderText.setVisibility(View.VISIBLE);
    }
}
