/*
 * Holds the cart footer's cooking-instructions EditText. The constructor keeps the activity and
 * both callback objects, and bind sets only the hint from the activity's resources. The field's
 * text is never written here, so what the user typed is left as it is.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;

/**
 * Cart footer with the cooking instructions field. The cart reads specialInstructions when the
 * user checks out; the text typed stays in the field across rebinds.
 */
public class CartFooterViewHolder extends RecyclerView.ViewHolder {

    private Activity mActivity;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private int width;

    //layout
    public EditText specialInstructions;

    public CartFooterViewHolder(View parent, Activity activity, CartFragmentCallbacks callbacks,
                                DeliveryMenuActivityDataCallbacks dmaDataCallbacks, int width) {
        super(parent);
        mActivity = activity;
        mCartFragmentCallbacks = callbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.width = width;

        specialInstructions = (EditText) parent.findViewById(R.id.special_instructions);
    }

    public void bind(Order order, int position) {
        // The order and the position are not read; only the hint is reset on each bind.
        specialInstructions.setHint(mActivity.getResources().getString(R.string.special_instructions_hint));
    }
}
