/*
 * Base list screen that shows BrandPageItem objects from its arguments in a RecyclerView, with
 * item callbacks supplied by subclasses. Setup spans three lifecycle calls in order: onAttach
 * keeps the context, onCreateView inflates the layout and reads the arguments, and
 * onActivityCreated builds the list from the stored fields. Subclasses may swap the layout and
 * list view id through the two getters.
 */
package com.application.zomato.settings.generic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.settings.generic.adapter.SettingsAdapter;
import com.application.zomato.settings.generic.listeners.BaseListener;

import java.util.List;

/**
 * Base implementation for generic list. The class currently uses the Layout fragment_list
 */

public abstract class GenericListFragment extends BaseFragment {

    /**
     * Integer.MIN_VALUE means no color was passed, so the list keeps the background from its
     * layout.
     */
    protected int backgroundColor = Integer.MIN_VALUE;
    protected RecyclerView recyclerView;
    protected SettingsAdapter adapter;
    protected View rootView;
    protected List<BrandPageItem> items;
    protected Context context;

    @Override
    public boolean hasContent() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        readArguments();
        return rootView;
    }

    /**
     * Both keys are optional; a missing key leaves the field as it was, so without UI_DATA items
     * stays null and no list is built.
     */
    protected void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("UI_DATA"))
                items = bundle.getParcelableArrayList("UI_DATA");

            if(bundle.containsKey("BACKGROUND_COLOR"))
                backgroundColor = bundle.getInt("BACKGROUND_COLOR");
        }
    }

    /**
     * Does nothing when items or rootView is null, but throws if the layout has no view with
     * getRecyclerViewId. The adapter is made with the context from onAttach and the subclass
     * listener, then filled with items.
     */
    protected void setupRecyclerView() {
        if (rootView != null && items != null) {
            recyclerView = (RecyclerView) rootView.findViewById(getRecyclerViewId());
            if (recyclerView != null) {
                if(backgroundColor != Integer.MIN_VALUE) recyclerView.setBackgroundColor(backgroundColor);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                adapter = new SettingsAdapter(context, createItemListener());
                recyclerView.setAdapter(adapter);
                adapter.setItems(items);
            } else throw new RuntimeException("Recycler view not found.");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    protected abstract BaseListener createItemListener();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    protected int getLayoutResId(){
        return R.layout.fragment_list;
    }

    protected int getRecyclerViewId(){
        return R.id.rv_items;
    }

}
