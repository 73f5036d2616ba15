package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.UserAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkout's first step for a restaurant that lets the user choose how the order comes
 * ("show_screen"): delivery to one of the saved addresses it delivers to ("has_delivery_mode"), or
 * pickup from the restaurant ("has_pickup_mode"). The choice goes on to the payment screen (or the
 * pickup details) with the cart's arguments.
 */
public class AddressSelectionFragment extends InFlowAddressSelectionFragment {

    @Override
    protected void addHeaders(ListView list) {
        if (getArguments().getBoolean("has_pickup_mode", false)) {
            TextView pickup = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, list, false);
            pickup.setText(getString(R.string.checkout_pickup_from, getArguments().getString("res_name", "")));
            list.addHeaderView(pickup);
        }
    }

    /** The pickup row. */
    @Override
    protected void onHeaderClicked(View header) {
        Bundle args = new Bundle(getArguments());
        args.putString("preffered_mode", "pickup");
        ((ZFragmentContainerActivity) getActivity()).show("PickupDetailsFragment", args);
    }

    @Override
    protected List<UserAddress> loadRows() {
        return getArguments().getBoolean("has_delivery_mode", true) ? super.loadRows() : new ArrayList<UserAddress>();
    }

    @Override
    protected void addressChosen(UserAddress address) {
        Bundle args = new Bundle(getArguments());
        args.putInt("addressId", address.getId());
        args.putSerializable("selectedAddress", address);
        args.putString("preffered_mode", "delivery");
        ((ZFragmentContainerActivity) getActivity()).show("PaymentDetailsFragment", args);
    }
}
