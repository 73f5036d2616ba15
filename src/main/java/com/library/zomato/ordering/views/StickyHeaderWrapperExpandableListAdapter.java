/*
 * Forwards every adapter call to the BaseExpandableListAdapter it wraps and passes that adapter's
 * change and invalidation notices on to the observers registered on the wrapper. When the wrapper
 * is set on StickyHeaderExpandableListView, this relay is how a change in the wrapped data reaches
 * the list's own observer, which then rebuilds the pinned header. Every method returns the wrapped
 * adapter's answer, so positions, ids and view types match it one for one.
 */
package com.library.zomato.ordering.views;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Wraps the adapter of a StickyHeaderExpandableListView: it hands every call to the wrapped
 * adapter, and a change announced by the wrapped adapter reaches the list through this one.
 */
public class StickyHeaderWrapperExpandableListAdapter extends BaseExpandableListAdapter {

    private final BaseExpandableListAdapter delegate;

    public StickyHeaderWrapperExpandableListAdapter(BaseExpandableListAdapter delegate) {
        this.delegate = delegate;
        // A null delegate fails at this call with a NullPointerException, before the wrapper can
        // be used.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Notifies the observers registered on the wrapper, such as a list it is set on,
                // so they read counts and views again through the forwarding methods below.
                StickyHeaderWrapperExpandableListAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                // An invalidation is passed on as an invalidation, not as a change, so observers
                // get the same kind of notice the wrapped adapter sent.
                StickyHeaderWrapperExpandableListAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A pinned header built by StickyHeaderExpandableListView also comes through here, so the
        // wrapped adapter gets the convertView that the list passes.
        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public int getChildTypeCount() {
        // Counts and types come from the same adapter, so every type the delegate reports stays
        // within the count the list was given for recycling views.
        return delegate.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return delegate.getChildType(groupPosition, childPosition);
    }

    @Override
    public int getGroupTypeCount() {
        return delegate.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return delegate.getGroupType(groupPosition);
    }
}
