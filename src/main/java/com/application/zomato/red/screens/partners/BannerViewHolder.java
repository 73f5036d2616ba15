/*
 * Binds one banner's image, title and subtitle into a recycled row and attaches the click listener
 * given by the adapter; a null banner collapses the row instead of showing stale content.
 */
package com.application.zomato.red.screens.partners;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.red.screens.search.SearchResponse;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    View container;
    View.OnClickListener clickListener;
    int height;
    ImageView image;
    ZTextView subtitle;
    ZTextView title;

    public BannerViewHolder(View view) {
        super(view);
        // Read once per holder and used as both the requested width and height, so the banner
        // image is loaded as a square of this pixel size.
        this.height = ResourceUtils.getDimensionPixelOffset(R.dimen.height48);
        this.title = (ZTextView) view.findViewById(R.id.banner_title);
        this.subtitle = (ZTextView) view.findViewById(R.id.banner_subtitle);
        this.image = (ImageView) view.findViewById(R.id.banner_image);
        this.container = view.findViewById(R.id.banner_container);
    }

    public void bind(SearchResponse.Banner data, View.OnClickListener clickListener) {
        if (data != null) {
            this.clickListener = clickListener;
            ImageLoader.loadImage(this.image, data.getImgUrl(), this.height, this.height);
            // Visibility is restored on every non-null bind because a recycled holder may have
            // been hidden by an earlier null banner.
            this.container.setVisibility(View.VISIBLE);
            this.title.setText(data.getTitle());
            this.subtitle.setText(data.getSubtitle());
            this.container.setOnClickListener(clickListener);
            return;
        }
        this.container.setVisibility(View.GONE);
    }
}
