/*
 * Order-flow SearchFilterFragment that fills in the two async hooks. fireFilterAsync shows a
 * loader, loads the filter categories, and then either sets up the filters or shows the empty
 * view. fireUpdateFilterAsync starts a background refresh of the cached categories.
 */
package com.library.zomato.ordering.order.filter;

import com.library.zomato.ordering.data.FilterCategory;
import com.zomato.resources.utils.DeviceUtils;

import java.util.HashMap;

public class OrderSearchFilterFragment extends SearchFilterFragment {


    public static SearchFilterFragment newInstance(String cacheName, HashMap<String, String> params) {
        OrderSearchFilterFragment mSearchFilterFragment = new OrderSearchFilterFragment();
        prepareAndSetBundleToFragment(cacheName, params, mSearchFilterFragment);
        return mSearchFilterFragment;
    }

    @Override
    public void fireFilterAsync() {
        new OrderSearchFilterAsync() {

            @Override
            protected void onStart() {
                showLoader();
            }

            @Override
            protected void onFinish(HashMap<String, FilterCategory> categoryHashMap, boolean updateFilter) {
                // The result arrives asynchronously, so it is dropped if the fragment is no longer
                // added or its activity is finishing.
                if (!isAdded() || DeviceUtils.isActivityFinishing(mActivity))
                    return;

                showFilterProgressContainer(false);
                // The flag is recorded before the emptiness check, so it is set in both branches.
                setValueToUpdateFilterFlag(updateFilter);
                if (categoryHashMap != null && categoryHashMap.size() > 0 ) {
                    // The qualified this is needed because the callback parameter has the same
                    // name as the fragment's field.
                    OrderSearchFilterFragment.this.categoryHashMap = categoryHashMap;
                    setUpFilters();
                } else {
                    showNoContentView();
                }
            }
        };
    }

    @Override
    public void fireUpdateFilterAsync() {

        // The constructor starts the task by itself, so no reference is kept.
        new UpdateOrderSearchFiltersInCacheAsync();
    }

}
