package com.zomato.zmultipleimagelibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A grid adapter over a list of media items, each shown as a square of {@link #itemSize} pixels.
 */
public abstract class BaseMediaAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items;
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemSize;

    public BaseMediaAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the side of each square and redraws the grid.
     */
    public void setItemWidth(int width) {
        this.itemSize = width;
        notifyDataSetChanged();
    }

    /**
     * Drops the items and the context once the screen is gone.
     */
    public void releaseResources() {
        items = null;
        context = null;
    }
}
