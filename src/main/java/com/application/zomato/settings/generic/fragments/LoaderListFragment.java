/*
 * List fragment with a loader layout whose list and loader container are toggled so that one of
 * them is visible at a time.
 */
package com.application.zomato.settings.generic.fragments;

import android.view.View;

import com.application.zomato.R;

public abstract class LoaderListFragment extends GenericListFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_loader_list;
    }

    /**
     * Needs rootView from onCreateView, and both ids must exist in the layout or the lookup
     * returns null.
     */
    public void showLoader() {
        rootView.findViewById(getRecyclerViewId()).setVisibility(View.GONE);
        rootView.findViewById(getLoaderContainerId()).setVisibility(View.VISIBLE);
    }

    public void showContent() {
        rootView.findViewById(getRecyclerViewId()).setVisibility(View.VISIBLE);
        rootView.findViewById(getLoaderContainerId()).setVisibility(View.GONE);
    }


    protected int getLoaderContainerId(){
        return R.id.loader_container;
    }

}
