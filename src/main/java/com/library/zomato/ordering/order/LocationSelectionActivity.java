package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

/**
 * Where the user wants the food delivered: one of the saved addresses (result 101, the address
 * in "addressSelectedBundle") or a delivery area of the city (result 102, the area in the
 * extras), as the ordering screens that start it for ZUtil.REQUEST_CODE_SELECT_LOCATION read them.
 * Started from a menu ("res_id"), each place says whether that restaurant delivers there, and the
 * menu's current place ("user_selected_address", else "delivery_subzone") is marked.
 */
public class LocationSelectionActivity extends AppCompatActivity {

    private final ArrayList<UserAddress> addresses = new ArrayList<>();
    private final ArrayList<DeliverySubzone> areas = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_another_location);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < addresses.size()) {
                    addressSelected(addresses.get(position));
                } else {
                    areaSelected(areas.get(position - addresses.size()));
                }
            }
        });
        setContentView(list);
        new LoadLocations().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addressSelected(UserAddress address) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addressSelected", true);
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID", address.getDeliverySubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME", address.getDeliverySubzoneName());
        bundle.putString("BUNDLE_KEY_ADDRESS_ALIAS", address.getAlias());
        bundle.putInt("BUNDLE_KEY_ADDRESS_ID", address.getId());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", address);
        Intent data = new Intent();
        data.putExtra("addressSelectedBundle", bundle);
        setResult(101, data);
        finish();
    }

    private void areaSelected(DeliverySubzone area) {
        Intent data = new Intent();
        data.putExtra("BUNDLE_KEY_SELECTED_LOCATION", area);
        data.putExtra("BUNDLE_KEY_LOCALITY_ID", area.getSubzoneId());
        data.putExtra("BUNDLE_KEY_LOCALITY_NAME", area.getDeliverySubzoneName());
        // an area replaces the saved address picked before (the home's list keeps it when the key is absent)
        data.putExtra("BUNDLE_KEY_SELECTED_ADDRESS", (java.io.Serializable) null);
        setResult(102, data);
        finish();
    }

    private class LoadLocations extends AsyncTask<Void, Void, Void> {
        @Override
        @SuppressWarnings("unchecked")
        protected Void doInBackground(Void... voids) {
            // the menu names its restaurant, to have each place marked with whether it delivers there
            int resId = getIntent().getIntExtra("res_id", 0);
            if (ZUtil.isUserLoggedIn(LocationSelectionActivity.this)) {
                User user = (User) RequestWrapper.requestHttpThenCache(ApiClient.getBaseUrl()
                        + "order/address/get_user_addresses.json?" + (resId > 0 ? "res_id=" + resId : "") + ApiParams.getQueryString(), "UserData", -1);
                if (user != null) {
                    addresses.addAll(user.getAddresses());
                }
            }
            ArrayList<DeliverySubzone> cityAreas = (ArrayList<DeliverySubzone>) RequestWrapper.RequestHttp(ApiClient.getBaseUrl()
                    + "order/delivery_subzones.json?city_id=" + OrderSDK.getInstance().city_id + (resId > 0 ? "&res_id=" + resId : "") + ApiParams.getQueryString(), "DELIVERY_SUBZONES", 86400);
            if (cityAreas != null) {
                areas.addAll(cityAreas);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isFinishing()) {
                return;
            }
            // the menu names the place it delivers to now (an address, else an area): shown marked
            UserAddress current = (UserAddress) getIntent().getSerializableExtra("user_selected_address");
            DeliverySubzone currentArea = current == null ? (DeliverySubzone) getIntent().getSerializableExtra("delivery_subzone") : null;
            // for the menu's restaurant, a place it does not deliver to says so under its name
            boolean forRestaurant = getIntent().getIntExtra("res_id", 0) > 0;
            String notDelivering = "\n" + getString(R.string.checkout_not_delivering);
            for (UserAddress address : addresses) {
                String mark = current != null && current.getId() == address.getId() ? "\u2713 " : "";
                adapter.add(mark + (StringUtils.isBlank(address.getAlias()) ? address.getAddressText() : address.getAlias() + " - " + address.getAddressText())
                        + (forRestaurant && !address.isRestaurantDelivers() ? notDelivering : ""));
            }
            for (DeliverySubzone area : areas) {
                adapter.add((currentArea != null && currentArea.getSubzoneId() == area.getSubzoneId() ? "\u2713 " : "") + area.getDeliverySubzoneName()
                        + (forRestaurant && !area.isRestaurantDelivers() ? notDelivering : ""));
            }
        }
    }
}
