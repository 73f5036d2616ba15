/*
 * Adds a no-content state to the loader list: showNoContent hides both the list and the loader and
 * shows a NoContentView whose refresh click calls the subclass onRetry. The layout must hold all
 * three views.
 */
package com.application.zomato.settings.generic.fragments;

import android.support.annotation.Nullable;
import android.view.View;

import com.application.zomato.R;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;

public abstract class NoContentListFragment extends LoaderListFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_loader_nocontentview_list;
    }

    /**
     * The type is passed straight to NoContentView, and a new refresh listener replaces the old
     * one on every call. Throws when the layout has no no-content view.
     */
    public void showNoContent(final int type) {
        NoContentView noContentView =  (NoContentView)rootView.findViewById(getNoContentContainerId());
        if(noContentView != null) {
            noContentView.setVisibility(View.VISIBLE);
            rootView.findViewById(getRecyclerViewId()).setVisibility(View.GONE);
            rootView.findViewById(getLoaderContainerId()).setVisibility(View.GONE);

            noContentView.setNoContentViewType(type);
            noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View view) {
                    onRetry();
                }
            });
        } else throw new RuntimeException("No content view not found.");
    }

    /**
     * Goes to the loading state, not to the list, so showContent must follow once data arrives.
     */
    public void hideNoContent() {
        rootView.findViewById(getNoContentContainerId()).setVisibility(View.GONE);
        showLoader();
    }

    protected abstract void onRetry();


    protected int getNoContentContainerId(){
        return R.id.no_content_container;
    }

}
