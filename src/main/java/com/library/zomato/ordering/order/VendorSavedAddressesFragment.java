package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.RestaurantSuggestionResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

/**
 * The address step before the menu of a restaurant that takes the address first ("is_pre_address"):
 * the user's saved addresses, for the restaurant ("res_id") or for any outlet of the vendor
 * ("vendor_id"). A tap on one that is served opens the menu for that address (the vendor's outlet
 * that delivers there, when only the vendor is known); the menu's result goes back to the caller.
 */
public class VendorSavedAddressesFragment extends InFlowAddressSelectionFragment {

    private int getVendorId() {
        return getArguments().getInt("vendor_id", 0);
    }

    @Override
    protected String deliveryQuery() {
        return getResId() <= 0 && getVendorId() > 0 ? "vendor_id=" + getVendorId() : super.deliveryQuery();
    }

    @Override
    protected void addressChosen(final UserAddress address) {
        if (getResId() > 0) {
            openMenu(getResId(), address);
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                RestaurantSuggestionResponse found = (RestaurantSuggestionResponse) RequestWrapper.requestHttpThenCache(ApiClient.getBaseUrl()
                        + "order/search.json?address_id=" + address.getId() + "&vendor_id=" + getVendorId() + ApiParams.getQueryString(), "ORDERING_SUGGESTIONS", 0);
                if (found == null || found.getCategories().isEmpty() || found.getCategories().get(0).getRestaurants().isEmpty()) {
                    return 0;
                }
                return found.getCategories().get(0).getRestaurants().get(0).getId();
            }

            @Override
            protected void onPostExecute(Integer resId) {
                if (!isAdded()) {
                    return;
                }
                if (resId > 0) {
                    openMenu(resId, address);
                } else {
                    Toast.makeText(getActivity(), R.string.checkout_not_delivering, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openMenu(int resId, UserAddress address) {
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", resId);
        bundle.putInt("vendor_id", getVendorId());
        bundle.putBoolean("is_pre_address", true);
        bundle.putSerializable("selectedAddress", address);
        if (getArguments().containsKey("Source")) {
            bundle.putString("Source", getArguments().getString("Source"));
        }
        OrderSDK.openRestaurantMenuPage(getActivity(), bundle);
    }

    /** The menu's answer (request code 120) is the answer of this screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }
}
