/*
 * Shows one row per menu category from MenuData and, on a tap, flattens every category's pages
 * into parallel photo and title arrays for the host's gallery. The constructor's generic bound
 * requires the host to be both a Context and a MenuAdapterListener. categories() turns missing
 * data into an empty list, so counting, binding and opening all see the same list, and setMenuData
 * swaps that list and redraws every row.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.MenuCategory;
import com.application.zomato.model.MenuData;
import com.application.zomato.model.MenuItem2;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;

/**
 * The menu screen's list: one row per menu category (its first page, name and page count). A tap
 * opens the gallery over all the menu's pages, at the category's first page, each page titled
 * with its category.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.CategoryHolder> {

    /** What the screen listing the menu does when a category is tapped. */
    public interface MenuAdapterListener {
        /**
         * photos and title are parallel arrays: title[i] is the category name of photos[i], and
         * position is an index into photos.
         */
        void openGallery(String[] photos, int position, String[] title);
    }

    private final Context context;
    private final MenuAdapterListener listener;
    private final String restaurantName;
    private MenuData menuData;

    public <T extends Context & MenuAdapterListener> MenuAdapter(T host, MenuData menuData, String restaurantName) {
        this.context = host;
        this.listener = host;
        this.menuData = menuData;
        this.restaurantName = restaurantName;
    }

    public void setMenuData(MenuData menuData) {
        this.menuData = menuData;
        notifyDataSetChanged();
    }

    private ArrayList<MenuCategory> categories() {
        // Null data or a null category list both count as empty, so getItemCount returns 0 instead
        // of failing.
        return menuData == null || menuData.getMenuClassified() == null ? new ArrayList<MenuCategory>() : menuData.getMenuClassified();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.menu_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final MenuCategory category = categories().get(position);
        // Copied into a final local so the anonymous click listener can use it.
        final int categoryIndex = position;
        // A category without a name shows the restaurant name instead.
        holder.name.setText(category.getName() != null ? category.getName() : restaurantName);
        int pages = category.getItems() == null ? 0 : category.getItems().size();
        // One page picks the singular string, while 0 or 3 pages pick the plural one; either way
        // the count is formatted into it.
        holder.pages.setText(context.getResources().getString(pages == 1 ? R.string.menu_pages_one : R.string.menu_pages_other, pages));
        // Loads the first page's thumbnail only when there is a first page.
        if (pages > 0) {
            ImageLoader.load(category.getItems().get(0).getThumbUrl(), holder.thumb, ImageLoader.defaultOptions);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(categoryIndex);
            }
        });
    }

    /** All pages in category order; the gallery opens at the first page of the tapped category. */
    void openCategory(int categoryIndex) {
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        int start = 0;
        ArrayList<MenuCategory> categories = categories();
        for (int i = 0; i < categories.size(); i++) {
            if (i == categoryIndex) {
                // start is the number of pages before the tapped category; for example, with
                // categories of 3, 0 and 2 pages, tapping index 2 gives start 3.
                start = photos.size();
            }
            if (categories.get(i).getItems() != null) {
                for (MenuItem2 page : categories.get(i).getItems()) {
                    photos.add(page.getUrl());
                    // Each page gets its category's name, which keeps titles aligned with photos;
                    // a null name stays null here, unlike in the row text.
                    titles.add(categories.get(i).getName());
                }
            }
        }
        // When no category has any pages, the gallery is not opened.
        if (!photos.isEmpty()) {
            listener.openGallery(photos.toArray(new String[0]), start, titles.toArray(new String[0]));
        }
    }

    @Override
    public int getItemCount() {
        return categories().size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView pages;

        CategoryHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.menu_category_thumb);
            name = (TextView) view.findViewById(R.id.menu_category_name);
            pages = (TextView) view.findViewById(R.id.menu_category_pages);
        }
    }
}
