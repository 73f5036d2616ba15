/*
 * Renders Red search banners and restaurant rows on top of RedBannerBaseAdapter, choosing between
 * two row styles by the mode string given at construction. When mode is "subscription" in any
 * case, rows use the partners RestaurantViewHolder with item_restaurant_snippet, and banners are
 * bound with null content and no click listener. Otherwise rows use this package's
 * RestaurantViewHolder with item_red_search, and banners open their deeplink when tapped. mode is
 * only set in the constructor, so createItemViewHolder and bindItem always agree on the holder
 * type that bindItem casts to.
 */
package com.application.zomato.red.screens.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.application.zomato.red.screens.partners.BannerViewHolder;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;

public class RedSearchAdapter extends RedBannerBaseAdapter{

    /**
     * Kept here as well so that bindItem can hand it to each row holder.
     */
    private OnBannerClickListener clickListener;
    private String mode;

    public RedSearchAdapter(Context context, OnBannerClickListener clickListener, String mode) {
        super(context, clickListener);
        this.clickListener = clickListener;
        this.mode = mode;
    }

    @Override
    protected void bindBanner(RecyclerView.ViewHolder viewHolder, SearchResponse.Banner banner) {
        BannerViewHolder bannerHolder = (BannerViewHolder) viewHolder;
        if(!rebuildItems()) {
            bannerHolder.bind(banner, createClickListener(banner));
        }else{
            bannerHolder.bind(null, null);
        }
    }

    /**
     * Captures the banner, so each tap opens that banner's own deeplink.
     */
    private View.OnClickListener createClickListener(final SearchResponse.Banner banner) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.openDeeplink(getContext(), banner.getDeeplink());
            }
        };
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder;
        if(rebuildItems()){
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_restaurant_snippet, parent, false);
            holder = new com.application.zomato.red.screens.partners.RestaurantViewHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_red_search, parent, false);
            holder = new RestaurantViewHolder(itemView);
        }
        return holder;
    }

    /**
     * True for "subscription" in any letter case. A blank or null mode gives false.
     */
    private boolean rebuildItems(){
        return (!StringUtils.isBlank(mode) && "subscription".equalsIgnoreCase(mode));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, Restaurant2 restaurant) {
        if(rebuildItems()){
            ((com.application.zomato.red.screens.partners.RestaurantViewHolder)viewHolder).bind(restaurant, clickListener);
        }else {
            ((RestaurantViewHolder) viewHolder).bind(restaurant, clickListener);
        }
    }
}
