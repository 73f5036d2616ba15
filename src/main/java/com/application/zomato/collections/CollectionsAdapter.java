package com.application.zomato.collections;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.application.zomato.R;

/**
 * The two tabs of the collections screen: the featured collections and the user's own, each a
 * CollectionFragment of that type.
 */
public class CollectionsAdapter extends FragmentStatePagerAdapter {

    private static final String[] TYPES = {"featured", "me"};
    private final String[] titles;
    private ViewPager pager;

    public CollectionsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        titles = new String[]{context.getString(R.string.collections_featured), context.getString(R.string.collections_mine)};
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("COLLECTION_TYPE", TYPES[position]);
        CollectionFragment fragment = new CollectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        pager = (ViewPager) container;
    }

    /**
     * Turns the pager to the tab (once the pager has shown the tabs).
     */
    public void selectPage(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }
}
