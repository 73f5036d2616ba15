package com.library.zomato.ordering.order;

import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.zomato.ui.android.EmptyStates.NoContentView;

/**
 * The orders the signed-in user marked as favourites (on an order's details), to order again; a
 * tap opens the order's details as a favourite.
 */
public class FavoriteOrdersFragment extends OrderHistoryFragment {

    @Override
    protected String path() {
        return "order/favorite_orders.json";
    }

    @Override
    protected String source() {
        return "favorite";
    }

    @Override
    protected void showEmpty(NoContentView noContentView) {
        noContentView.setNoContentViewType(4);
        noContentView.setImageDrawable(OrderEmptyStateDrawables.NO_FAVORITE_ORDER);
    }
}
