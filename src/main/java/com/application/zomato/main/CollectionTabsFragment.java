/*
 * Shows the collections section as a tabbed, swipeable pager whose adapter and tab strip are built
 * only once the fragment first becomes visible. onActivityCreated prepares the pager, marks setup
 * as pending and registers the fragment as an app data listener. setUserVisibleHint then performs
 * the one-time setup. A city change sends the pager back to its first tab, and onDestroy drops the
 * view references and unregisters the listener.
 */
package com.application.zomato.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.collections.CollectionsAdapter;
import com.application.zomato.model.CityInfo;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.util.UiUtils;

public class CollectionTabsFragment extends BaseFragment implements AppLifecycleListener {

    private CollectionsAdapter collectionAdapter;
    private PagerSlidingTabStrip tabStrip;
    private NoSwipeViewPager viewPager;
    /**
     * Set to true in onActivityCreated and cleared by the first visible hint after it, so the
     * adapter and tab strip are built once per activity creation.
     */
    private boolean pendingSetup;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean hasContent() {
        // Always reports no content.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_collection_container_fragment, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pendingSetup = true;
        // getView() is non-null here because onCreateView always inflates and returns a root view.
        viewPager = (NoSwipeViewPager) getView().findViewById(R.id.collection_tabs_pager);
        if (viewPager != null) {
            viewPager.setSwipeable(true);
            viewPager.setVisibility(View.VISIBLE);
            // Two pages on each side stay built, so switching to a nearby tab does not recreate
            // its child fragments.
            viewPager.setOffscreenPageLimit(2);
        }

        // Pairs with removeDataListener in onDestroy; without that call the app singleton would
        // keep calling onCityChanged on a destroyed fragment.
        ZomatoApp.getInstance().addDataListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The adapter and tabs are set up lazily, the first time the page becomes visible
        if (pendingSetup && isVisibleToUser) {
            pendingSetup = false;
            // The child fragment manager is used because the pages live inside this fragment. A
            // hint that arrives before onActivityCreated finds pendingSetup false and builds
            // nothing.
            collectionAdapter = new CollectionsAdapter(getChildFragmentManager(), getActivity().
                    getBaseContext());
            viewPager.setAdapter(collectionAdapter);


            tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_title_strip_collection);


            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            tabStrip.setVisibility(View.VISIBLE);
            // Binding the strip after the adapter is set lets it read the page titles from the
            // adapter.
            tabStrip.setViewPager(viewPager);
            UiUtils.styleTabsUpper(tabStrip, getActivity().getBaseContext());
        }


        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clearing the fields lets the destroyed views and adapter be collected even though the
     * fragment object may still be referenced.
     */
    @Override
    public void onDestroy() {
        if (viewPager != null) {
            viewPager = null;
        }
        if (tabStrip != null) {
            tabStrip = null;
        }
        if (collectionAdapter != null) {
            collectionAdapter = null;
        }
        ZomatoApp.getInstance().removeDataListener(this);
        super.onDestroy();
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }

    /**
     * Does nothing until the lazy setup in setUserVisibleHint has created the adapter.
     */
    public void resetToFirstTab() {
        if (collectionAdapter != null) {
            collectionAdapter.selectPage(0);
        }
    }

    @Override
    public void onCityChanged(CityInfo data) {
        if (data != null) {
            resetToFirstTab();
        }
    }
}
