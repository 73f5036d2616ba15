package com.library.zomato.ordering.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A pull-to-refresh layout whose content is a header above a list. The pull starts only when the
 * list found under the root view is scrolled to its top, not whenever the header is at the top.
 */
public class SwipeRefreshHeaderLayout extends SwipeRefreshLayout {

    private View rootView;

    public SwipeRefreshHeaderLayout(Context context) {
        super(context);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view under which the scrolling list is looked up. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public boolean canChildScrollUp() {
        AbsListView list = rootView == null ? null : findList(rootView);
        if (list != null) {
            return list.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
