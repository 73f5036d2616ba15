/*
 * Grid adapter for choosing review photos, tracking in selectedCount how many are selected against
 * a cap set by setLimit. The count is seeded from the items passed in and from each addItems
 * batch, and toggleSelection flips a photo and adjusts it. getView draws a translucent overlay on
 * selected photos and loads each image from its URL. getSelectedItems collects the currently
 * selected photos in list order.
 */
package com.application.zomato.upload.reviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.model.ReviewPhoto;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.zmultipleimagelibrary.ZMultipleImageConfig;
import com.zomato.zmultipleimagelibrary.adapters.BaseMediaAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectImageAdapter extends BaseMediaAdapter<ReviewPhoto> implements Serializable {
    private ArrayList<ReviewPhoto> items;
    private Context context;
    private int selectedCount = 0;
    /**
     * Stays 0 until setLimit is called, so before then no unselected photo can be selected.
     */
    private int limit;

    public SelectImageAdapter(Context context,
                              ArrayList<ReviewPhoto> items) {
        super(context, items);
        this.items = items;
        this.context = context;
        for (ReviewPhoto photo : items) {
            if (photo.isSelected()) {
                selectedCount += 1;
            }
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_image_select, parent, false);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            view.setTag(holder);
        } else {
            view = view.findViewById(R.id.root);
            holder = (ImageViewHolder) view.getTag();
        }

        // itemSize comes from the base adapter; the image cell is square and the overlay is 7
        // pixels narrower than it.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize - 7;
        holder.alphaView.getLayoutParams().height = itemSize;
        if (items.get(position).isSelected()) {
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.alphaView.setVisibility(View.GONE);
            ((FrameLayout) view).setForeground(null);
        }

        ImageLoader.loadImage(holder.imageView, new ProgressBar(context), items.get(position).getUrl());
        return view;
    }

    /**
     * Deselecting is always allowed; selecting is refused with a toast once the count has reached
     * the limit. Example: with limit 3 and 3 selected, tapping an unselected photo leaves the
     * count at 3, while tapping a selected one drops it to 2.
     */
    public void toggleSelection(int position) {
        if (!items.get(position).isSelected() && selectedCount >= limit) {
            Toast.makeText(context, String.format(context.getString(R.string.limit_exceeded), ZMultipleImageConfig.MAX_SELECTION_COUNT), Toast.LENGTH_SHORT).show();
        } else {
            items.get(position).setSelected(!items.get(position).isSelected());
            if (items.get(position).isSelected()) {
                selectedCount += 1;
            } else {
                selectedCount -= 1;
            }
        }
    }

    private static class ImageViewHolder {
        public ImageView imageView;
        public View alphaView;
    }

    /**
     * Only the new batch is scanned, adding its selected photos to the existing count.
     */
    public void addItems(ArrayList<ReviewPhoto> items) {
        this.items.addAll(items);
        for (ReviewPhoto photo : items) {
            if (photo.isSelected()) {
                selectedCount += 1;
            }
        }
    }

    /**
     * Builds a new list on each call and leaves selection state unchanged.
     */
    public ArrayList<ReviewPhoto> getSelectedItems() {
        ArrayList<ReviewPhoto> list = new ArrayList<>();
        for (ReviewPhoto photo : items) {
            if (photo.isSelected()) {
                list.add(photo);
            }
        }
        return list;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
