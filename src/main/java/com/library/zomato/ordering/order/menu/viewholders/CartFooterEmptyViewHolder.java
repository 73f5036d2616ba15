package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Last row of the cart: an empty spacer as tall as the proceed button that floats over the list,
 * so the footer above it can be scrolled clear of the button.
 */
public class CartFooterEmptyViewHolder extends RecyclerView.ViewHolder {

    public CartFooterEmptyViewHolder(View parent, Activity activity, int width) {
        super(parent);
        parent.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.cart_proceed_button_height));
    }
}
