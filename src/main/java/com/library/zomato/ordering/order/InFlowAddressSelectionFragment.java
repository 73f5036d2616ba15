package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.UserAddress;

/**
 * The cart's address step: the user's saved addresses for the restaurant ("res_id"); the one the
 * cart had ("selected_address_id") is marked. A tap on an address the restaurant delivers to
 * returns it as "selected_address"; the others are refused with a message.
 */
public class InFlowAddressSelectionFragment extends UserAddressesFragment {

    @Override
    protected String title(UserAddress address) {
        boolean selected = getArguments() != null && address.getId() == getArguments().getInt("selected_address_id", 0);
        return (selected ? "\u2713 " : "") + super.title(address);
    }

    @Override
    protected void onRowClicked(UserAddress address) {
        if (!delivers(address)) {
            Toast.makeText(getActivity(), R.string.checkout_not_delivering, Toast.LENGTH_SHORT).show();
            return;
        }
        addressChosen(address);
    }

    protected void addressChosen(UserAddress address) {
        Intent result = new Intent();
        result.putExtra("selected_address", address);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
