/*
 * Fills the restaurant's delivery page from the host activity. The host must implement
 * DeliveryMenuActivityDataCallbacks, and be a DeliveryMenuActivity for the menu button to work.
 * onActivityCreated picks the delivery target and then draws the page: showInfo reads the menu
 * through the callbacks and writes the name, the time, the minimum order and deliverTo.
 * locationSelected, addressSelected and refreshTimeSlots redraw only once both mView and the
 * callbacks are set, so a call before onActivityCreated only stores the text for the first draw.
 */
package com.library.zomato.ordering.order.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.util.StringUtils;

/**
 * The restaurant's delivery page shown before its menu: the restaurant, how long delivery takes,
 * the minimum order and where the order goes; "View menu" opens the menu.
 */
public class DeliveryInfoFragment extends ZomatoSupportFragment {

    private View mView;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    /**
     * Starts empty, so the address line stays hidden until an address or a subzone with a name
     * arrives.
     */
    private String deliverTo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ordering_delivery_info_fragment, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement the callbacks.
        dmaDataCallbacks = (DeliveryMenuActivityDataCallbacks) getActivity();
        // restored with the screen, before the menu is loaded again: it leaves, as the menu and the
        // cart do (removeDeliveryMenuFragment, removeCartFragment), and the reloaded menu adds a new one
        if (savedInstanceState != null && savedInstanceState.containsKey("savedState")) {
            dmaDataCallbacks.removeDeliveryInfoFragment();
            return;
        }
        // Reached only on a first creation, since a restored fragment has already returned, so the
        // event is logged once per fresh page.
        dmaDataCallbacks.logCleverTapEventViewInfo();

        UserAddress address = dmaDataCallbacks.getUserSelectedAddress();
        // A saved address with a positive id wins over the subzone; an id of 0 or less counts as
        // no address, so the subzone name is shown instead.
        if (address != null && address.getId() > 0) {
            addressSelected(address);
        } else if (dmaDataCallbacks.getDeliverySubzone() != null) {
            locationSelected(dmaDataCallbacks.getDeliverySubzone());
        }
        mView.findViewById(R.id.delivery_info_view_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeliveryMenuActivity) getActivity()).proceedToRestaurantMenu(getArguments());
            }
        });
        showInfo();
    }

    private void showInfo() {
        ZMenuInfo menuInfo = dmaDataCallbacks.getMenu();
        // With no menu or restaurant yet, the views keep their layout text; a later
        // refreshTimeSlots or selection call draws again.
        if (menuInfo == null || menuInfo.getRestaurant() == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.delivery_info_res_name)).setText(menuInfo.getRestaurant().getName());
        String details = getString(R.string.min_order_string,
                ZUtil.getPriceString(menuInfo.getCurrency(), menuInfo.getMinOrder(), menuInfo.isCurrencySuffix()));
        Restaurant.DeliveryInfo info = menuInfo.getRestaurant().getDeliveryInfo();
        // the time of the mode the menu is for, as the ordering home's row shows it (SearchRestaurants: pickup shows avg_pickup_time)
        float minutes = info == null ? 0 : "pickup".equalsIgnoreCase(info.getPreferredMode()) ? info.getAvgPickupTime() : info.getAvgDeliveryTime();
        // A time of 0, or no delivery info at all, drops the time part. Otherwise the time is cut
        // to whole minutes: 32.7 gives "32", which goes before a middle dot and the minimum-order
        // text.
        if (minutes > 0) {
            details = getString(R.string.ordersdk_time_in_min, String.valueOf((int) minutes))
                    + "  \u00b7  " + details;
        }
        ((TextView) mView.findViewById(R.id.delivery_info_details)).setText(details);
        ((TextView) mView.findViewById(R.id.delivery_info_address)).setText(deliverTo);
        // A blank deliverTo hides the line rather than leaving an empty row.
        mView.findViewById(R.id.delivery_info_address).setVisibility(StringUtils.isBlank(deliverTo) ? View.GONE : View.VISIBLE);
    }

    public void locationSelected(DeliverySubzone subzone) {
        // A null subzone or a blank name keeps the previous deliverTo and does not redraw.
        if (subzone != null && !StringUtils.isBlank(subzone.getDeliverySubzoneName())) {
            deliverTo = subzone.getDeliverySubzoneName();
            if (mView != null && dmaDataCallbacks != null) {
                showInfo();
            }
        }
    }

    public void addressSelected(UserAddress address) {
        if (address != null && address.getId() > 0) {
            // The alias is preferred: an alias of "Home" shows "Home"; a blank alias falls back to
            // the full address text.
            deliverTo = !StringUtils.isBlank(address.getAlias()) ? address.getAlias() : address.getAddressText();
            if (mView != null && dmaDataCallbacks != null) {
                showInfo();
            }
        }
    }

    /** The pre-order slots changed: the delivery page shows again with the current menu data. */
    public void refreshTimeSlots() {
        if (mView != null && dmaDataCallbacks != null) {
            showInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This flag tells onActivityCreated that the screen is being restored, so the fragment
        // removes itself.
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Consumes no results.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Lets the activity handle the back key.
        return false;
    }
}
