/*
 * Keeps one list of BrandPageItem rows for RecyclerView adapters. Each item supplies its own view
 * type, and creating view holders is passed on to the subclass's createItemViewHolder. Most list
 * changes redraw the whole list through notifyDataSetChanged. Subclasses bind rows by reading the
 * public items field by position.
 */
package com.application.zomato.activities.brandpage.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.zomato.activities.brandpage.model.BrandPageItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBrandAdapter extends RecyclerView.Adapter {
    public List<BrandPageItem> items;
    Context context;

    public BaseBrandAdapter(Context context) {
        this.context = context;
        items = new ArrayList<BrandPageItem>() {
        };
    }

    /**
     * Leaves items null. getItemCount and getItemsOrEmpty treat null as an empty list, but
     * getItemViewType, getItem and the add, remove and clear methods throw NullPointerException
     * until setItems is called.
     */
    public BaseBrandAdapter() {
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type);

    public <T extends BrandPageItem> void setItems(List<T> items) {
        // The cast is unchecked, and the given list itself becomes the adapter's list, so addItem,
        // removeItem and clearItems later change the caller's list too.
        this.items = (List<BrandPageItem>) items;
        notifyDataSetChanged();
    }

    public void addItems(List<BrandPageItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(BrandPageItem item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(BrandPageItem item) {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public BrandPageItem getItem(int position) {
        return items.get(position);
    }

    public void clearItems() {
        // Unlike resetItems, this does not notify the RecyclerView, so the screen keeps showing
        // the old rows until a later refresh.
        this.items.clear();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public Context getContext() {
        return context;
    }

    public List<BrandPageItem> getItemsOrEmpty(){
        // When items is null this returns a new empty list, so adding to it does not fill the
        // adapter.
        return items == null ? new ArrayList<BrandPageItem>() {
        } : items;
    }

    public void resetItems() {
        if (items != null){
            items.clear();
            notifyDataSetChanged();
        }
    }
}
