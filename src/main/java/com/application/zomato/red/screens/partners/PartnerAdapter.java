/*
 * Fills the shared banner adapter with partner content. Banner rows bind through BannerViewHolder
 * and open the banner's deeplink on tap. Restaurant rows are inflated from the restaurant snippet
 * layout and bound through RestaurantViewHolder with the item listener given to the constructor,
 * which is also handed to the base adapter.
 */
package com.application.zomato.red.screens.partners;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.application.zomato.red.screens.search.SearchResponse;
import com.zomato.resources.utils.DeviceUtils;

public class PartnerAdapter extends RedBannerBaseAdapter {
    OnBannerClickListener itemListener;

    public PartnerAdapter(Context context, OnBannerClickListener itemListener) {
        super(context, itemListener);
        this.itemListener = itemListener;
    }

    /**
     * The cast holds only if banner rows use a BannerViewHolder; any other holder throws
     * ClassCastException.
     */
    @Override
    protected void bindBanner(RecyclerView.ViewHolder holder, SearchResponse.Banner banner) {
        ((BannerViewHolder) holder).bind(banner, createClickListener(banner));
    }

    /**
     * The banner is captured at each bind, so a click opens the deeplink of the banner bound at
     * that time, using the adapter's context.
     */
    private View.OnClickListener createClickListener(final SearchResponse.Banner banner) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.openDeeplink(PartnerAdapter.this.getContext(), banner.getDeeplink());
            }
        };
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_restaurant_snippet, parent, false);
        return new RestaurantViewHolder(view) {
        };
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Restaurant2 item) {
        ((RestaurantViewHolder) holder).bind(item, this.itemListener);
    }
}
