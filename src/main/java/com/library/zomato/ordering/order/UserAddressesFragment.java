package com.library.zomato.ordering.order;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.util.StringUtils;

import java.util.List;

/**
 * The address book: the signed-in user's saved delivery addresses. The screens that pick one of
 * them for an order extend it; with a "res_id" argument each address says whether that restaurant
 * delivers there.
 */
public class UserAddressesFragment extends OrderingListFragment<UserAddress> {

    protected int getResId() {
        return getArguments() != null ? getArguments().getInt("res_id", 0) : 0;
    }

    /** The query that has the server mark the addresses the order can go to ("" for none). */
    protected String deliveryQuery() {
        return getResId() > 0 ? "res_id=" + getResId() : "";
    }

    @Override
    protected List<UserAddress> loadRows() {
        String url = ApiClient.getBaseUrl() + "order/address/get_user_addresses.json?" + deliveryQuery() + ApiParams.getQueryString();
        User user = (User) RequestWrapper.requestHttpThenCache(url, "UserData", 0);
        return user == null ? null : user.getAddresses();
    }

    /** Whether the order can go to the address: always in the address book. */
    protected boolean delivers(UserAddress address) {
        return deliveryQuery().isEmpty() || address.isRestaurantDelivers();
    }

    @Override
    protected String title(UserAddress address) {
        return StringUtils.isBlank(address.getAlias()) ? address.getDeliverySubzoneName() : address.getAlias();
    }

    @Override
    protected String subtitle(UserAddress address) {
        String text = address.getAddressText();
        if (!StringUtils.isBlank(address.getDeliverySubzoneName())) {
            text += ", " + address.getDeliverySubzoneName();
        }
        return delivers(address) ? text : text + "\n" + getString(R.string.checkout_not_delivering);
    }

    @Override
    protected void onRowClicked(UserAddress address) {
    }

    @Override
    protected void showEmpty(NoContentView noContentView) {
        noContentView.setImageDrawable(OrderEmptyStateDrawables.NO_ADDRESS);
        noContentView.setMessage(getString(R.string.checkout_no_addresses));
    }
}
