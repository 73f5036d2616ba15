/*
 * Fills the screen from its arguments: the server's message, hidden when blank, and one price row
 * per dish of the "order" argument. The proceed button carries the same arguments on to the
 * restaurant menu.
 */
package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.util.StringUtils;

/**
 * Shown when a reorder came back changed (the server's code 3): its message and the dishes as they
 * are now; "Repeat order" opens the menu with those dishes in the cart.
 */
public class UpdatedOrderFragment extends ZomatoFragment {

    /**
     * The inflated layout, kept so onActivityCreated can find its views.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ordering_updated_order_fragment, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle arguments = getArguments();
        String message = arguments.getString("message");
        ((TextView) mView.findViewById(R.id.updated_order_message)).setText(message);
        mView.findViewById(R.id.updated_order_message).setVisibility(StringUtils.isBlank(message) ? View.GONE : View.VISIBLE);

        final Order order = (Order) arguments.getSerializable("order");
        LinearLayout items = (LinearLayout) mView.findViewById(R.id.updated_order_items);
        if (order != null && order.getDishes() != null) {
            String currency = arguments.getString("currency", "");
            boolean isCurrencySuffix = arguments.getBoolean("isCurrencySuffix", false);
            // Each row reads "quantity x name" with the dish's total cost formatted in the
            // "currency" argument, for example "2 x Paneer Tikka"; no order, or an order without
            // dishes, leaves the list empty.
            for (OrderItem dish : order.getDishes()) {
                View row = getActivity().getLayoutInflater().inflate(R.layout.ordering_cost_snippet, items, false);
                ((TextView) row.findViewById(R.id.cost_text)).setText(dish.getQuantity() + " x " + dish.getItem_name());
                ((TextView) row.findViewById(R.id.cost)).setText(ZUtil.getPriceString(currency, dish.getTotal_cost(), isCurrencySuffix));
                items.addView(row);
            }
        }

        mView.findViewById(R.id.updated_order_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu gets all of this screen's arguments, with the order moved from "order"
                // to "availableOrder"; without an order, neither key is passed.
                Bundle params = new Bundle(arguments);
                if (order != null) {
                    params.putSerializable("availableOrder", order);
                }
                params.remove("order");
                OrderSDK.openRestaurantMenuPage(getActivity(), params);
                // This screen's activity closes once the menu is opened, so going back from the
                // menu does not return here.
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    /**
     * False lets the container handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
