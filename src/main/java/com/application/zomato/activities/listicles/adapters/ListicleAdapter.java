/*
 * Turns the adapter's item list into RecyclerView rows. The view type number picks which holder to
 * create and which binder to run. Restaurant and sponsored rows hand their binding to their own
 * holders. Those holders get the listener or the click provider passed in at construction. The
 * see-all row shows its text and opens the deep-link router on tap, and the two header rows get
 * fixed strings. The loading footer and branding rows are built but never bound. getDataItemCount
 * counts only restaurant rows, not every item.
 */
package com.application.zomato.activities.listicles.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;
import com.application.zomato.activities.listicles.items.ListicleSeeAllItem;
import com.application.zomato.activities.listicles.items.SponsoredRestaurantItem;
import com.application.zomato.activities.listicles.listeners.ListicleListener;
import com.application.zomato.activities.listicles.listeners.RestaurantClickProvider;
import com.application.zomato.activities.listicles.viewholders.ListicleRestaurantViewHolder;
import com.application.zomato.activities.listicles.viewholders.ListicleSectionHeaderViewHolder;
import com.application.zomato.activities.listicles.viewholders.ListicleSponsoredViewHolder;
import com.application.zomato.views.customViews.ZBrandingView;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;

public class ListicleAdapter extends BaseBrandAdapter {

    /**
     * Passed to each listicle restaurant row holder when it is created.
     */
    ListicleListener listener;

    /**
     * Passed to each sponsored row holder when it is created.
     */
    RestaurantClickProvider clickProvider;

    /**
     * Only stored and returned here; no binding in this adapter reads it.
     */
    private int selectedPosition;

    public ListicleAdapter(Context context, ListicleListener listener, RestaurantClickProvider clickProvider) {
        super(context);
        this.listener = listener;
        this.clickProvider = clickProvider;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A view type outside 1 to 7 matches no case and returns this null.
        RecyclerView.ViewHolder holder = null;
        // Types 1, 2 and 5 match the viewType values set by SponsoredRestaurantItem,
        // ListicleRestaurantItem and ListicleSeeAllItem.
        switch (viewType) {
            case 1: // sponsored restaurant
                holder = createSponsoredItemViewHolder(parent);
                break;
            case 2: // listicle restaurant
                holder = createRestaurantViewHolder(parent);
                break;
            case 3: // loading footer
                holder = createProgressViewHolder(parent);
                break;
            case 4: // branding
                // The branding view is built in code rather than inflated, so it needs no parent.
                holder = createBrandingViewHolder();
                break;
            case 5: // see all
                holder = createSeeAllViewHolder(parent);
                break;
            case 6: // sponsors header
                holder = createSponsorHeaderViewHolder(parent);
                break;
            case 7: // all places header
                holder = createSectionHeaderViewHolder(parent);
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder createSectionHeaderViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_listicle_section_header, parent, false);
        return new ListicleSectionHeaderViewHolder(view);
    }

    /**
     * Uses the same layout and holder as the all-places header; the two differ only in the text
     * set when bound.
     */
    private RecyclerView.ViewHolder createSponsorHeaderViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_listicle_section_header, parent, false);
        return new ListicleSectionHeaderViewHolder(view);
    }

    private RecyclerView.ViewHolder createSponsoredItemViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.listicle_sponsored_restaurant_item, parent, false);
        return new ListicleSponsoredViewHolder(view, clickProvider);
    }


    private RecyclerView.ViewHolder createRestaurantViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.listicles_restaurant_item, parent, false);
        return new ListicleRestaurantViewHolder(view, listener);
    }

    private RecyclerView.ViewHolder createSeeAllViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.listicles_see_all_outlet_view, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the text view
        // inside is looked up at bind time.
        return new RecyclerView.ViewHolder(view) {};
    }

    private RecyclerView.ViewHolder createProgressViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.progress_footer, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    private RecyclerView.ViewHolder createBrandingViewHolder() {
        ZBrandingView view = new ZBrandingView(getContext());
        // The branding row gets the screen background color because it has no layout of its own.
        view.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Types 3 and 4, the footer and branding rows, fall to default because they carry no item
        // data.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindSponsoredItem(holder, position);
                break;
            case 2:
                bindRestaurantItem(holder, position);
                break;

            case 5:
                bindSeeAllItem(holder, position);
                break;
            case 6:
                bindSponsorsHeader(holder, position);
                break;
            case 7:
                bindAllPlacesHeader(holder, position);
                break;
            default:
                break;
        }
    }

    private void bindAllPlacesHeader(final RecyclerView.ViewHolder holder, final int position) {
        ListicleSectionHeaderViewHolder sectionholder = (ListicleSectionHeaderViewHolder)holder;
        sectionholder.bindHeader(ResourceUtils.getString(R.string.all_places));
    }

    private void bindSponsorsHeader(final RecyclerView.ViewHolder holder, final int position) {
        final ListicleSectionHeaderViewHolder sectionholder = (ListicleSectionHeaderViewHolder)holder;
        sectionholder.bindHeader(ResourceUtils.getString(R.string.visit_our_sponsors));
    }

    private void bindSponsoredItem(final RecyclerView.ViewHolder holder, final int position) {
        // The item at this position must be of the class its view type implies, or the cast throws
        // ClassCastException.
        SponsoredRestaurantItem item = (SponsoredRestaurantItem)items.get(position);
        ((ListicleSponsoredViewHolder)holder).bind(item, position);
    }

    private void bindSeeAllItem(final RecyclerView.ViewHolder holder, final int position) {
        final ListicleSeeAllItem sectionItem = (ListicleSeeAllItem)items.get(position);
        ZTextView tv = (ZTextView)holder.itemView.findViewById(R.id.tv_see_all);
        tv.setText(sectionItem.getSeeAllText());
        // A new listener replaces the old one on every bind, so a recycled row opens the deeplink
        // of the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(getContext(), DeepLinkRouter.class);
                // DeepLinkRouter reads the link from the "uri" extra and gets "isSourceInApp" set
                // to true.
                i.putExtra("isSourceInApp", true);
                i.putExtra("uri", sectionItem.getDeeplink());
                getContext().startActivity(i);
            }
        });
    }

    private void bindRestaurantItem(final RecyclerView.ViewHolder holder, final int position) {
        ListicleRestaurantItem item = (ListicleRestaurantItem)items.get(position);
        ((ListicleRestaurantViewHolder)holder).bind(item, position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Example: a sponsor header, 2 sponsored rows, an all-places header, 10 restaurants and a
     * footer give 10.
     */
    public int getDataItemCount() {
        if (items != null) {
            // the restaurants shown (not the dividers, sponsored rows or footer): the next page starts after them
            int restaurants = 0;
            // A null entry fails instanceof and is not counted.
            for (Object item : items) {
                restaurants += item instanceof ListicleRestaurantItem ? 1 : 0;
            }
            return restaurants;
        }
        return items == null ? 0 : items.size();
    }
}
