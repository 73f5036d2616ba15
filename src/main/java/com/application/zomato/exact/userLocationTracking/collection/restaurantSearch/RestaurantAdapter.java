/*
 * Renders restaurant search results in a RecyclerView, one row per Restaurant2 showing its name
 * and address. A tapped row is reported to the ItemClickListener given at construction. The base
 * adapter supplies the items and getViewHolder inflates a row. onBindViewHolder casts the item at
 * that position to Restaurant2 and hands it, with the listener, to the holder.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.zomato.exact.R;
import com.zomato.ui.android.recyclerview.BaseRecyclerViewAdapter;

public class RestaurantAdapter extends BaseRecyclerViewAdapter {

    public static interface ItemClickListener {
        void onItemClick(Restaurant2 restaurant);
    }

    private ItemClickListener listener;


    public class RestaurantViewHolder extends RecyclerView.ViewHolder {
        View parentLayout;
        TextView titleView, subTitleView;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }

        /**
         * A null item blanks both texts and sets no click handler. Otherwise the handler is set
         * anew on each bind, so a recycled row reports the restaurant it now shows. Taps are
         * ignored while the listener is null.
         */
        public void bind(final Restaurant2 restaurant, final ItemClickListener listener) {
            if (restaurant == null) {
                titleView.setText("");
                subTitleView.setText("");
            } else {
                titleView.setText(restaurant.getName());
                subTitleView.setText(restaurant.getLocation().getAddress());
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null) listener.onItemClick(restaurant);
                    }
                });
            }
        }
    }

    public RestaurantAdapter(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new RestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_suggestion_snippet, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RestaurantViewHolder){
            ((RestaurantViewHolder) holder).bind((Restaurant2) getItem(position), listener);
        }
    }
}
