/*
 * Connects filter loading to the shared SearchFilterFragment base. fireFilterAsync starts an
 * anonymous FilterLoadTask whose callbacks show the loader, install the loaded categories or show
 * the empty view. fireUpdateFilterAsync starts a FilterCacheTask, which only refreshes the cache
 * and calls nothing back. newInstance builds the fragment and fills its arguments through
 * prepareAndSetBundleToFragment.
 */
package com.application.zomato.red.screens.search.filter;

import com.library.zomato.ordering.data.FilterCategory;
import com.library.zomato.ordering.order.filter.SearchFilterFragment;
import com.zomato.resources.utils.DeviceUtils;

import java.util.HashMap;

public class RedSearchFilterFragment extends SearchFilterFragment {


    @Override
    public void fireFilterAsync() {
        new FilterLoadTask() {
            @Override
            protected void onLoadStarted() {
                showLoader();
            }

            @Override
            protected void onFiltersLoaded(HashMap<String, FilterCategory> map, boolean isLoadedFromCache) {
                // Results can arrive after the fragment is detached or its activity has gone. The
                // UI is touched only while the fragment is added and the activity is valid;
                // otherwise the result is dropped.
                if (isAdded() && !DeviceUtils.isActivityInvalid(mActivity)) {
                    showFilterProgressContainer(false);
                    // Passes whether the categories came from the cache into the base class's
                    // update flag.
                    setValueToUpdateFilterFlag(isLoadedFromCache);
                    if(map==null || map.isEmpty()){
                        showNoContentView();
                    }else{
                        categoryHashMap = map;
                        setUpFilters();
                    }
                }
            }

            @Override
            protected void onFiltersUnavailable() {
                // The same added-and-valid guard applies, so a late failure does not touch a
                // detached fragment.
                if (isAdded() && !DeviceUtils.isActivityInvalid(mActivity)) {
                    showNoContentView();
                }
            }
        };
    }

    @Override
    public void fireUpdateFilterAsync() {
        new FilterCacheTask();
    }

    public static SearchFilterFragment newInstance(String query, HashMap<String,String> selectedOptions) {
        SearchFilterFragment systemFilterFragment = new RedSearchFilterFragment();
        prepareAndSetBundleToFragment(query, selectedOptions, systemFilterFragment);
        return systemFilterFragment;
    }

}
