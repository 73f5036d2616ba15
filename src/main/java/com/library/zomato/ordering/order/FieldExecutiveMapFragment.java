/*
 * Shows a delivery person's name and status, plus a dial button, all taken from the fragment's
 * arguments, above a Google map. onActivityCreated fills the text views, then finds or adds a
 * SupportMapFragment in the activity's support fragment manager and asks it for the map.
 * onMapReady reads the three coordinates from the same arguments and adds a marker for each one
 * present, then centres on the delivery person.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.library.zomato.ordering.R;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.util.StringUtils;

/**
 * Where the order's delivery person is: a map with the delivery person ("deliveryBoyCoordinates",
 * "deliveryBoyName"), the restaurant ("resCoordinates") and the user's address
 * ("userAddressCoordinates"), the order's status ("deliveryStatus") and a call to the delivery
 * person ("deliveryBoyPhoneNumber").
 */
public class FieldExecutiveMapFragment extends ZomatoFragment implements OnMapReadyCallback {

    /**
     * The map fragment is looked up by this tag, so a recreated screen reuses the map the fragment
     * manager already restored instead of adding a second one.
     */
    private static final String MAP_TAG = "FieldExecutiveMap";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_field_executive_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        ((TextView) getView().findViewById(R.id.field_executive_name)).setText(args.getString("deliveryBoyName", ""));
        ((TextView) getView().findViewById(R.id.field_executive_status)).setText(args.getString("deliveryStatus", ""));
        // A null or blank number hides the button; the listener is attached anyway but can only be
        // tapped while the button is visible.
        final String phone = args.getString("deliveryBoyPhoneNumber");
        View call = getView().findViewById(R.id.field_executive_call);
        call.setVisibility(StringUtils.isBlank(phone) ? View.GONE : View.VISIBLE);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        // The host must be a FragmentActivity for this cast; the map goes into the activity's
        // manager, in the container inflated with this fragment's layout.
        android.support.v4.app.FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        SupportMapFragment map = (SupportMapFragment) manager.findFragmentByTag(MAP_TAG);
        if (map == null) {
            map = new SupportMapFragment();
            // commitAllowingStateLoss lets the add go through even after the activity's state is
            // saved, though such a transaction may then be missing after a restore.
            manager.beginTransaction().add(R.id.field_executive_map, map, MAP_TAG).commitAllowingStateLoss();
        }
        map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Bundle args = getArguments();
        LatLng deliveryBoy = args.getParcelable("deliveryBoyCoordinates");
        LatLng restaurant = args.getParcelable("resCoordinates");
        LatLng user = args.getParcelable("userAddressCoordinates");
        if (restaurant != null) {
            map.addMarker(new MarkerOptions().position(restaurant).title(getString(R.string.checkout_restaurant)));
        }
        if (user != null) {
            map.addMarker(new MarkerOptions().position(user).title(getString(R.string.checkout_you)));
        }
        if (deliveryBoy != null) {
            map.addMarker(new MarkerOptions().position(deliveryBoy).title(args.getString("deliveryBoyName", "")));
            // Zoom 15 frames the streets around the delivery person; without delivery coordinates
            // the camera stays where the map starts.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(deliveryBoy, 15));
        }
    }

    /**
     * Returns false here and for back presses, handling neither.
     */
    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
