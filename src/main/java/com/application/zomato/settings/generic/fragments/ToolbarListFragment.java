/*
 * List fragment whose layout adds a toolbar titled by the subclass, with a left icon that acts as
 * the back button. The toolbar is set up inside onCreateView right after the base class inflates
 * rootView, since the lookup needs it.
 */
package com.application.zomato.settings.generic.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.zomato.ui.android.toolbar.ZToolBar;

/**
 * Base fragment with a toolbar. Current layout R.layout.fragment_toolbar_list
 */

public abstract class ToolbarListFragment extends GenericListFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupToolbar();
        return view;
    }

    /**
     * Clicking the left icon sends a back press to the host activity, and is ignored once
     * getActivity returns null after the fragment is detached.
     */
    public void setupToolbar(){
        final ZToolBar tootlbar = getToolbar();
        if(tootlbar != null) {
            tootlbar.setTitleString(getToolbarTitle());
            tootlbar.setOnLeftIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null) getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Throws instead of returning null when the layout has no view with getToolbarId.
     */
    protected ZToolBar getToolbar(){
        ZToolBar tootlbar = (ZToolBar) rootView.findViewById(getToolbarId());
        if(tootlbar != null) return tootlbar;
        else throw new RuntimeException("Toolbar not found of given id");
    }

    protected abstract String getToolbarTitle();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_toolbar_list;
    }

    protected int getToolbarId(){
        return R.id.ztoolbar;
    }

    @Override
    protected abstract BaseListener createItemListener();

}
