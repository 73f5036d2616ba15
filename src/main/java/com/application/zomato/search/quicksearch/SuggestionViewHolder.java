/*
 * Holds one quick-search tile. It sizes the icon to two fifths of the tile's width and height, and
 * bind fills the icon and label from a SearchResultItem and forwards taps to the given listener.
 */
package com.application.zomato.search.quicksearch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.SearchResultItem;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.StringUtils;

public class SuggestionViewHolder extends RecyclerView.ViewHolder {
    View row;
    ImageView icon;
    ZTextView label;

    public SuggestionViewHolder(View view, int w, int h) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.iv_quick_search_item_search_suggestion);
        // For w 80 and h 70 the icon is 32 by 28; integer division drops any remainder.
        icon.getLayoutParams().height = 2 * h / 5;
        icon.getLayoutParams().width = 2 * w / 5;
        label = (ZTextView) view.findViewById(R.id.tv_quick_search_text);
        row = view;
    }

    /**
     * A null item changes nothing, so the row keeps its earlier image, text and click handler.
     */
    public void bind(final SearchResultItem resultItem, final RefreshClickListener listener) {
        // The icon's tag holds the URL of the last image loaded into it. When it already equals
        // this item's URL, the image is not loaded again.
        if (resultItem != null) {
            // A null URL leaves the previous image and tag in place.
            if (resultItem.getImageUrl() != null && (icon.getTag() == null ||
                    !icon.getTag().toString().contentEquals(resultItem.getImageUrl()))) {
                ImageLoader.load(icon, null, resultItem.getImageUrl(), 3);
                icon.setTag(resultItem.getImageUrl());
            }

            String label = resultItem.getTitle();
            // A blank title clears the label.
            if (!StringUtils.isBlank(label)) {
                this.label.setText(label);
            } else {
                this.label.setText("");
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be non-null by the time the row is tapped.
                    listener.onClick(view);
                }
            });
        }
    }


}
