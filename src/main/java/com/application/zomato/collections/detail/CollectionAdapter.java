/*
 * Holds the collection's items in one list that setData replaces and appendData extends page by
 * page, and maps adapter positions onto it. When an ad view is set and at least AD_POSITION items
 * exist, position 3 shows the ad and later positions shift back by one. A loading row ends the
 * list while loadingVisible is true. The bookmark state is only stored here for the screen to read
 * back. setData, appendData, clearItems, setLoadingVisible and addAdView do not notify, so the
 * caller must call notifyDataSetChanged afterwards; reset does notify.
 */
package com.application.zomato.collections.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.AdItem;
import com.application.zomato.model.ResponseUpdate;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

/**
 * A collection's restaurants, one row each (a chain row opens the chain's results), with the
 * native ad after the first rows when one loaded and a loading row at the end while more pages
 * come. New rows are reported through onAdsShown.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_RESTAURANT = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_LOADING = 2;
    /**
     * Zero-based position of the ad row, so the ad follows the first three items.
     */
    private static final int AD_POSITION = 3;

    private final Context context;
    private final int cityId;
    private final CollectionClickListener listener;
    private final ArrayList<AdItem> items = new ArrayList<>();
    private View adView;
    /**
     * Starts true, so a fresh adapter shows only the loading row.
     */
    private boolean loadingVisible = true;
    private boolean bookmarked;

    public CollectionAdapter(Context context, int cityId, CollectionClickListener listener) {
        this.context = context;
        this.cityId = cityId;
        this.listener = listener;
    }

    public void setData(ResponseUpdate data) {
        items.clear();
        appendData(data);
    }

    /**
     * A null page, or a page without ads, adds nothing and reports nothing.
     */
    public void appendData(ResponseUpdate data) {
        if (data == null || data.getAds() == null) {
            return;
        }
        // first is the list index of the first new item: appending 10 items to 20 existing ones
        // reports 20. It is an item index, not an adapter position, so the ad row is not counted.
        int first = items.size();
        // Copied so that later changes to the response's list do not change the rows.
        ArrayList<AdItem> added = new ArrayList<>(data.getAds());
        items.addAll(added);
        if (listener != null && !added.isEmpty()) {
            listener.onAdsShown(added, first);
        }
    }

    /** The number of restaurants shown. */
    public int getCount() {
        // Counts items only, unlike getItemCount, which also adds the ad and loading rows.
        return items.size();
    }

    public void setLoadingVisible(boolean visible) {
        loadingVisible = visible;
    }

    /** The collection's bookmark state, after a bookmark (true) or an unbookmark. */
    public void updateItemState(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void clearItems() {
        items.clear();
    }

    public void reset() {
        items.clear();
        adView = null;
        loadingVisible = true;
        notifyDataSetChanged();
    }

    public void addAdView(View view, boolean success) {
        // A failed ad load also clears any earlier view, which removes the ad row.
        adView = success ? view : null;
    }

    private boolean showsAd() {
        // The ad is held back until there are enough items to fill positions 0 to 2 before it.
        return adView != null && items.size() >= AD_POSITION;
    }

    private int itemIndex(int position) {
        // With an ad shown, positions 0 to 2 are items 0 to 2, position 3 is the ad, position 4 is
        // item 3 and position 5 is item 4.
        return showsAd() && position > AD_POSITION ? position - 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (showsAd() && position == AD_POSITION) {
            return TYPE_AD;
        }
        // Positions past the last item are the loading row.
        return itemIndex(position) < items.size() ? TYPE_RESTAURANT : TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with an ad and the loading row give 5 + 1 + 1 = 7 rows, the last
        // one being the loading row.
        return items.size() + (showsAd() ? 1 : 0) + (loadingVisible ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (viewType == TYPE_AD) {
            // An empty frame; the ad view is put into it at bind time.
            view = new FrameLayout(context);
        } else if (viewType == TYPE_LOADING) {
            view = inflater.inflate(R.layout.collection_loading_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.collection_restaurant_item, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_AD) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            // A view can have only one parent, so the ad is detached from any earlier frame before
            // it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
            return;
        }
        if (type != TYPE_RESTAURANT) {
            return;
        }
        // The list index, already shifted past the ad row; the listener receives this index rather
        // than the adapter position.
        final int index = itemIndex(position);
        final AdItem item = items.get(index);
        // Items without a restaurant fall back to their own title and description.
        Restaurant2 restaurant = item.getRestaurant();
        ((TextView) holder.itemView.findViewById(R.id.collection_restaurant_name)).setText(restaurant != null ? restaurant.getName() : item.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.collection_restaurant_locality)).setText(restaurant != null ? restaurant.getLocalityVerbose() : item.getDescription());
        ((TextView) holder.itemView.findViewById(R.id.collection_restaurant_cuisines)).setText(restaurant != null ? restaurant.getCuisines() : "");
        TextView rating = (TextView) holder.itemView.findViewById(R.id.collection_restaurant_rating);
        String ratingText = restaurant != null && restaurant.getUserRating() != null ? restaurant.getUserRating().getAggregateRating() : "";
        rating.setText(ratingText);
        // The rating is hidden when it is blank or exactly "0".
        rating.setVisibility(StringUtils.isBlank(ratingText) || "0".equals(ratingText) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A non-blank param key marks a chain row, which goes to onChainClicked instead.
                if (!StringUtils.isBlank(item.getParamKey())) {
                    listener.onChainClicked(item, index);
                } else {
                    listener.onRestaurantClicked(item, index);
                }
            }
        });
    }
}
