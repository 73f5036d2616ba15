package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.util.StringUtils;

/**
 * The checkout's step for an order the user picks up: where from ("res_name", "res_address"), how
 * soon ("pick_up_time", minutes) and under which name and phone; "proceed" goes on to the payment
 * screen for a pickup order, with the cart's arguments.
 */
public class PickupDetailsFragment extends ZomatoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_pickup_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        View view = getView();
        ((TextView) view.findViewById(R.id.pickup_res_name)).setText(args.getString("res_name", ""));
        ((TextView) view.findViewById(R.id.pickup_res_address)).setText(args.getString("res_address", ""));
        float pickupTime = args.getFloat("pick_up_time", 0);
        // the cart's pickup branch (CartFragment, a pickup menu) passes its restaurant, not the time: its pickup time, as the delivery-or-pickup step passes it
        Restaurant restaurant = (Restaurant) args.getSerializable("restaurant");
        if (pickupTime <= 0 && restaurant != null && restaurant.getDeliveryInfo() != null) {
            pickupTime = restaurant.getDeliveryInfo().getAvgPickupTime();
        }
        int minutes = Math.round(pickupTime);
        TextView time = (TextView) view.findViewById(R.id.pickup_time);
        time.setText(getString(R.string.checkout_pickup_time, minutes));
        time.setVisibility(minutes > 0 ? View.VISIBLE : View.GONE);
        String phone = args.getString("phone", "");
        ((TextView) view.findViewById(R.id.pickup_contact)).setText(args.getString("name", "") + (StringUtils.isBlank(phone) ? "" : ", " + phone));
        view.findViewById(R.id.pickup_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle payment = new Bundle(args);
                payment.putString("preffered_mode", "pickup");
                ((ZFragmentContainerActivity) getActivity()).show("PaymentDetailsFragment", payment);
            }
        });
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
