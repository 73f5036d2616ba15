package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.api.UploadManagerCallback;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.order.placedorderflow.PlacedOrderActivity;
import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.EmptyStates.NoContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's orders, latest first: the restaurant, the dishes, when and for how much. The
 * open orders the caller already has ("current_tabs", when "current_tabs_availability") show while
 * the list loads. A tap opens the order's details, where it can be reordered or marked a favourite.
 */
public class OrderHistoryFragment extends OrderingListFragment<ZTab> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (rows.isEmpty() && args != null && args.getBoolean("current_tabs_availability", false)) {
            ZTabsCollection current = (ZTabsCollection) args.getSerializable("current_tabs");
            if (current != null && current.getOrderingTabs() != null) {
                rows.addAll(current.getOrderingTabs());
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /** Set once the screen is left; back on it, the list loads again (an order marked or no longer marked a favourite on its details, or a new one). */
    private boolean left;

    @Override
    public void onStop() {
        super.onStop();
        left = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (left) {
            left = false;
            load();
        }
    }

    /** An order marked or no longer marked a favourite on its details: the list loads again once the server has it (the load on return may come first). */
    private final UploadManagerCallback favourites = new UploadManagerCallback() {
        @Override
        public void uploadStarted(int uploadType, int requestId, String url, Object data) {
        }

        @Override
        public void uploadFinished(int uploadType, int requestId, int responseCode, Object result, int reference, boolean success, String id) {
            if (success && isAdded() && (uploadType == UploadManager.ADD_ORDER_FAVORITE || uploadType == UploadManager.REMOVE_ORDER_FAVORITE)) {
                load();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UploadManager.addCallback(favourites);
    }

    @Override
    public void onDestroy() {
        UploadManager.removeCallback(favourites);
        super.onDestroy();
    }

    protected String path() {
        return "order/order_history.json";
    }

    @Override
    protected List<ZTab> loadRows() {
        ZTabsCollection tabs = (ZTabsCollection) RequestWrapper.requestHttpThenCache(
                ApiClient.getBaseUrl() + path() + "?" + ApiParams.getQueryString(), "ACTIVE_TABS_COLLECTION", 0);
        if (tabs == null) {
            return null;
        }
        return tabs.getOrderingTabs() != null ? tabs.getOrderingTabs() : new ArrayList<ZTab>();
    }

    @Override
    protected String title(ZTab tab) {
        return tab.getRestaurant() != null ? tab.getRestaurant().getName() : tab.getId();
    }

    @Override
    protected String subtitle(ZTab tab) {
        StringBuilder text = new StringBuilder();
        if (tab.getOrder() != null) {
            for (OrderItem dish : tab.getOrder().getDishes()) {
                text.append(text.length() > 0 ? ", " : "").append(dish.getQuantity()).append(" x ").append(dish.getItem_name());
            }
        }
        text.append('\n').append(DateFormat.getMediumDateFormat(getActivity()).format(tab.getCreatedTimestamp() * 1000));
        if (tab.getOrder() != null && !tab.getOrder().getTotal().isEmpty()) {
            text.append(" \u00B7 ").append(tab.getOrder().getTotal().get(0).getDisplay_cost());
        }
        return text.toString();
    }

    /** Where the details screen was opened from, as it reads it. */
    protected String source() {
        return "OrderHistory";
    }

    @Override
    protected void onRowClicked(ZTab tab) {
        Intent intent = new Intent(getActivity(), PlacedOrderActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tabId", tab.getId());
        intent.putExtra("source", source());
        intent.putExtra(PlacedOrderActivity.TAB_DETAILS_FRAGMENT, true);
        startActivity(intent);
    }

    @Override
    protected void showEmpty(NoContentView noContentView) {
        noContentView.setImageDrawable(OrderEmptyStateDrawables.NO_ORDER_HISTORY);
        noContentView.setMessage(getString(R.string.checkout_no_orders));
    }
}
