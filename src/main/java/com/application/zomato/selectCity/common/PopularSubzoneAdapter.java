/*
 * Feeds a flow layout with one tile per EntityInfo. Each tile is sized from the screen width so
 * that three fit in a row, and is filled with the entity's name and restaurant count. Tapping a
 * tile passes its entity to the CitySelectedListener given at construction. createView inflates a
 * new tile on every call, with no view reuse.
 */
package com.application.zomato.selectCity.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.views.FlowAdapter;
import com.application.zomato.views.FlowLayout;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.util.UiUtils;

import java.util.List;

public class PopularSubzoneAdapter extends FlowAdapter {

    List<EntityInfo> cities;
    CitySelectedListener listener;
    Context context;

    public PopularSubzoneAdapter(Context context, List<EntityInfo> cities, CitySelectedListener listener) {
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public View createView(int position) {
        View child = LayoutInflater.from(context).inflate(R.layout.item_popular_sub_zones_rv_select_city, null);

        // Example for the width below: a 1080 px screen with 48 px side padding and 8 px small
        // padding gives (1080 - 128) / 3 = 317 px per tile.
        int sidePadding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side);
        int padding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
        // Three tiles per row within the side padding and the tiles' margins
        int w = (UiUtils.getScreenWidth(context) - ((2 * sidePadding) + (4 * padding))) / 3;

        child.setPadding(0, padding, 0, padding);
        // Height keeps a 2 to 3.5 ratio to the width, plus top and bottom padding. Since w*2 is
        // integer math before the division by 3.5, w = 317 gives 634 / 3.5 = 181.1, truncated to
        // 181, plus 16 = 197.
        final FlowLayout.LayoutParams params =
                new FlowLayout.LayoutParams(w, (int)(w * 2 / 3.5) + (2 * padding));
        params.setMargins(padding, 0, padding, 0);
        child.setLayoutParams(params);

        final EntityInfo entity = cities.get(position);
        // A null entry still yields a sized tile, but with no text and no click listener.
        if(entity != null) {
            new SubzoneViewHolder(child).bind(entity, new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View v) {
                    listener.onCitySelected(entity);
                }
            });
        }
        return child;
    }

    public class SubzoneViewHolder {
        TextView titleView;
        TextView subtitleView;
        View itemView;

        public SubzoneViewHolder(View view) {
            this.titleView = view.findViewById(R.id.tv_popular_sub_zone_rv_title_item);
            this.subtitleView = view.findViewById(R.id.tv_popular_sub_zone_rv_subtext_item);
            itemView = view;
        }

        public void bind(final EntityInfo entity, final RefreshClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });

            String title = entity.getName();
            // A blank name leaves whatever title text the view already has.
            if (!StringUtils.isBlank(title)) {
                titleView.setText(title);
            }

            String subtext = "";
            // A count of exactly one picks the singular string and a count above one picks the
            // plural string; zero or less leaves the subtext empty, so the subtitle is hidden.
            if (entity.getRestaurantCount() == 1) {
                subtext = ResourceUtils.getFormattedString(R.string.collection_one_restaurant, entity.getRestaurantCount());
            } else if (entity.getRestaurantCount() > 1) {
                subtext = ResourceUtils.getFormattedString(R.string.collection_many_restaurant, entity.getRestaurantCount());
            }

            if (!StringUtils.isBlank(subtext)) {
                subtitleView.setText(subtext);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

}
