/*
 * Binds each Album in the list to a cell of the album grid. A cell is inflated once and then
 * recycled, with its child views cached in an AlbumViewHolder stored as the view's tag. Each bind
 * sizes the cover to a square of itemSize and fills in the name and photo count. It shows the tag
 * layout only when there is a cover path and shows the selected-count label only when the count is
 * positive. The cover image is reloaded only when its path differs from the one recorded on the
 * ImageView's tag.
 */
package com.zomato.zmultipleimagelibrary.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zomato.util.StringUtils;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.zmultipleimagelibrary.R;
import com.zomato.zmultipleimagelibrary.models.Album;

import java.util.ArrayList;

public class AlbumSelectAdapter extends BaseMediaAdapter<Album> {
    public AlbumSelectAdapter(Context context, ArrayList<Album> albums) {
        super(context, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlbumViewHolder holder;
        // Only a new cell runs inflation and findViewById; a recycled cell reads the same holder
        // back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_album_select, parent, false);
            holder = new AlbumViewHolder();
            holder.albumImage = (ImageView) convertView.findViewById(R.id.image_view_album_image);
            holder.albumName = (TextView) convertView.findViewById(R.id.text_view_album_name);
            holder.photoCount = (TextView) convertView.findViewById(R.id.text_view_album_photo_count);
            holder.selectedImageCount = (TextView) convertView.findViewById(R.id.text_view_album_selected_image_count);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.tag_layout);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Size is reapplied on every bind, so a recycled cell always takes the current itemSize.
        holder.albumImage.getLayoutParams().width = itemSize;
        holder.albumImage.getLayoutParams().height = itemSize;
        holder.albumName.setText(items.get(position).name);
        holder.photoCount.setText(String.valueOf(items.get(position).photoCount));

        // The tag layout is hidden when StringUtils.isBlank reports the cover path as blank, and
        // shown otherwise.
        boolean coverPathEmpty = StringUtils.isBlank((CharSequence) items.get(position).coverPath);
        holder.tagLayout.setVisibility(coverPathEmpty ? View.GONE : View.VISIBLE);
        // For example, selectedCount 3 formats R.string.selected with 3. Zero hides the label, so
        // a recycled cell that showed a count earlier does not keep it.
        if (items.get(position).selectedCount > 0) {
            holder.selectedImageCount.setText(context.getString(R.string.selected, items.get(position).selectedCount));
            holder.selectedImageCount.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImageCount.setVisibility(View.GONE);
        }
        String imagePath = items.get(position).coverPath;
        // The ImageView's tag holds the path it last loaded. TextUtils.equals counts two nulls as
        // equal, so a null cover on a view whose tag is also null skips this block.
        CharSequence imageTag = holder.albumImage.getTag() != null ? holder.albumImage.getTag().toString() : null;
        // Only reload when the recycled view shows a different cover
        if (!TextUtils.equals(imagePath, imageTag)) {
            // The view is cleared before any load, even when the new path is null and nothing is
            // loaded after it.
            ImageLoader.clear(holder.albumImage);
            // Paths starting with "http" in any case load with a progress bar; all other non-null
            // paths use the default options.
            if (imagePath != null && items.get(position).coverPath.toLowerCase().startsWith("http")) {
                ImageLoader.load(holder.albumImage, new ProgressBar(context), items.get(position).coverPath);
            } else if (imagePath != null) {
                ImageLoader.load(items.get(position).coverPath, holder.albumImage, ImageLoader.defaultOptions);
            }
            // The tag is recorded even when the path is null, so a later bind with a real path
            // always differs and loads.
            holder.albumImage.setTag(imagePath);
        }

        return convertView;
    }

    private static class AlbumViewHolder {
        public ImageView albumImage;
        public TextView albumName;
        public TextView selectedImageCount;
        public TextView photoCount;
        public LinearLayout tagLayout;
    }
}
