/*
 * Binds each Photo to a square grid cell, recycling cells through an ImageViewHolder kept as the
 * view's tag. An overlay view is shown over photos marked selected. Each photo is loaded through
 * ImageLoader, with a progress bar when its path begins with "http" in any case.
 */
package com.zomato.zmultipleimagelibrary.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zomato.ui.android.images.ImageLoader;
import com.zomato.zmultipleimagelibrary.R;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.util.ArrayList;

public class ImageSelectAdapter extends BaseMediaAdapter<Photo> {
    public ImageSelectAdapter(Context context, ArrayList<Photo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // A new cell is inflated and its views cached in the holder once; recycled cells reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_image_select, parent, false);
            holder = new ImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_view_image_select);
            holder.alphaView = convertView.findViewById(R.id.view_alpha);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        holder.image.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;
        // The overlay is 7 pixels narrower than the image and the same height.
        holder.alphaView.getLayoutParams().width = itemSize - 7;
        holder.alphaView.getLayoutParams().height = itemSize;
        // Visibility is set in both branches, so a recycled cell that showed a selected photo does
        // not keep the overlay.
        if (items.size() > position && items.get(position).selected) {
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        // There is no tag check here, so every bind starts a new load, even when a recycled cell
        // already shows the same path.
        if (items.get(position).path.toLowerCase().startsWith("http")) {
            ImageLoader.load(holder.image, new ProgressBar(context), items.get(position).path);
        } else {
            ImageLoader.load(items.get(position).path, holder.image, ImageLoader.defaultOptions);
        }
        return convertView;
    }

    /**
     * Caches the image and overlay views of one cell.
     */
    private static class ImageViewHolder{
        public ImageView image;
        public View alphaView;
    }
}
