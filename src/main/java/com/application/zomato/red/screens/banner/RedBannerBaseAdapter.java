/*
 * Abstract RecyclerView adapter for a search result list. The list can begin with header rows (a
 * curated strip of gold restaurants, a banner and a section title), followed by one row per
 * restaurant and an optional loading footer. viewItems holds only the row types; restaurant data
 * lives in restaurants and is looked up by position minus the header row count. setResults appends
 * a page, refreshResults replaces everything, and both end with rebuildItems, which regenerates
 * viewItems and notifies the view. Subclasses supply how restaurant and banner rows are created
 * and bound.
 */
package com.application.zomato.red.screens.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.main.ads.curated.CuratedViewHolder;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.partners.BannerViewHolder;
import com.application.zomato.red.screens.search.SearchResponse;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZProgressFooter;
import com.zomato.ui.android.RecyclerView.ZTouchInterceptRecyclerView;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;

public abstract class RedBannerBaseAdapter extends RecyclerView.Adapter {


    /**
     * Click callback passed to subclasses through the protected field; its signature carries the
     * clicked view, its position and the restaurant.
     */
    public interface OnBannerClickListener {
        public void onItemClick(View viewClicked, int position, Restaurant2 restaurant2);
    }

    private Context context;
    private ArrayList<Restaurant2> restaurants;
    private ArrayList<ViewItem> viewItems = new ArrayList<>();
    private String headerText;
    /**
     * Total result count from the last response; a footer row is added while fewer restaurants
     * than this are loaded.
     */
    private int totalCount = 0;
    /**
     * A single banner, shown as its own header row when non-null.
     */
    private SearchResponse.Banner searchBanner;
    /**
     * Curated restaurants; when the list is non-empty it adds both the curated strip row and the
     * title row.
     */
    private ArrayList<SearchResponse.Banner> goldRestaurants;
    protected OnBannerClickListener onBannerClickListener;
    /**
     * When true, restaurant rows are read from restaurants at position minus the header row
     * count in onBindViewHolder.
     */
    boolean hasHeader;

    public RedBannerBaseAdapter(Context context, OnBannerClickListener onBannerClickListener) {
        this.context = context;
        this.onBannerClickListener = onBannerClickListener;
        hasHeader = false;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // View types are the ViewItem codes from getItemViewType; an unknown code returns null.
        switch (viewType) {
            case ViewItem.TYPE_ITEM:
                vh = createItemViewHolder(parent);
                break;
            case ViewItem.TYPE_BANNER:
                // Creating a banner or curated holder also marks the list as having a header.
                hasHeader = true;
                vh = createBannerViewHolder(parent);
                break;
            case ViewItem.TYPE_LOADER_FOOTER:
                ZProgressFooter progress = new ZProgressFooter(context);
                progress.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                vh = new RecyclerView.ViewHolder(progress) {
                };
                break;
            case ViewItem.TYPE_CURATED:
                View view = LayoutInflater.from(context).inflate(R.layout.curated_layout, parent, false);
                RecyclerView.LayoutParams curatedRestautantSectionParams =
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT);
                hasHeader = true;
                vh = createCuratedViewHolder(view, curatedRestautantSectionParams);
                break;
            case ViewItem.TYPE_TITLE:
                // The title row is a section header with a fixed string, so it needs no binding,
                // and onBindViewHolder has no case for it or for the footer.
                ZTextView text = new ZTextView(getContext(), ZTextView.TextType.SECTION_HEADER);
                text.setText(R.string.all_gold_restaurants);
                vh = new RecyclerView.ViewHolder(text) {
                };
                break;

            default:
                vh = null;
                break;
        }
        return vh;
    }

    @NonNull
    private RecyclerView.ViewHolder createCuratedViewHolder(View view, RecyclerView.LayoutParams curatedRestautantSectionParams) {
        // The curated strip gets a medium top margin, full width and wrapped height.
        curatedRestautantSectionParams.topMargin = context.getResources().
                getDimensionPixelOffset(R.dimen.padding_medium);
        view.setLayoutParams(curatedRestautantSectionParams);
        RecyclerView curatedRecyclerView = (ZTouchInterceptRecyclerView) view.
                findViewById(R.id.curated_recommendations_recyclerview);

        curatedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return new CuratedViewHolder(view, context);
    }

    private RecyclerView.ViewHolder createBannerViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_red_banner, parent, false);
        return new BannerViewHolder(view);
    }

    /**
     * Shows or hides the curated list and its title together.
     */
    private void setSectionVisibility(boolean isVisible, CuratedViewHolder curatedViewHolder) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        curatedViewHolder.recyclerView.setVisibility(visibility);

        curatedViewHolder.titleView.setVisibility(visibility);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewItem task = viewItems.get(position);
        // This only ever sets the flag; rebuildItems sets it from the current rows.
        if(position==0 && (task.type==ViewItem.TYPE_BANNER|| task.type==ViewItem.TYPE_CURATED))
           hasHeader=true;
        switch (task.type) {
            case ViewItem.TYPE_ITEM:
                if(hasHeader) {
                    // The header rows come before the restaurants. For example, with
                    // [curated, title, r0, …], position 2 maps to restaurants.get(0).
                    bindItem(holder, restaurants.get(position - headerRowCount()));
                }
                else
                    bindItem(holder, restaurants.get(position));
                break;

            case ViewItem.TYPE_BANNER:
                bindBanner(holder, searchBanner);
                break;
            case ViewItem.TYPE_CURATED:

                CuratedViewHolder curatedViewHolder = (CuratedViewHolder) holder;
                // A new horizontal layout manager is set on every bind, and nested scrolling is
                // turned off so the inner strip takes no part in nested scrolling with the outer
                // list.
                curatedViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false));
                // The strip is hidden when goldRestaurants is null or empty.
                if (goldRestaurants != null && goldRestaurants.size() > 0) {
                    setSectionVisibility(true, curatedViewHolder);
                } else
                    setSectionVisibility(false, curatedViewHolder);

                curatedViewHolder.setItems(goldRestaurants);
                curatedViewHolder.recyclerView.setNestedScrollingEnabled(false);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return viewItems.size();
    }

    /**
     * Appends a page: the restaurants and the total are updated while the banner and gold
     * restaurants are kept, then the rows are rebuilt. A null response is ignored.
     */
    public void setResults(SearchResponse searchResponse) {
        if (searchResponse != null) {
            headerText = searchResponse.getCuisineIds();
            updateTotalCount(searchResponse);
            ArrayList<Restaurant2> restaurants2 = searchResponse.getRestaurants();
            // The list must exist before addItems, which calls addAll on it.
            ensureItemList();
            addItems(restaurants2);
            rebuildItems();
        }
    }

    void updateTotalCount(SearchResponse searchResponse) {
        totalCount = searchResponse.getHasTotal();
    }

    void ensureItemList() {
        if (restaurants == null) {
            restaurants = new ArrayList<>();
        }
    }

    void addItems(ArrayList<Restaurant2> items) {
        restaurants.addAll(items);
    }


    /**
     * Rows are built in this order: the banner is inserted at index 0, then the curated row is
     * inserted ahead of it and the title is appended after it. For example, with a banner, gold
     * restaurants, five restaurants and a total of 20, the rows are [curated, banner, title, five
     * items, footer], and headerRowCount is 3.
     */
    private void rebuildItems() {
        if(viewItems==null) {
            viewItems=new ArrayList<>();
        }
        viewItems.clear();

        if (searchBanner != null) {
            viewItems.add(0, new ViewItem(ViewItem.TYPE_BANNER, null));
        }
        if (!CollectionUtils.isNullOrEmpty(goldRestaurants)) {
            viewItems.add(0, new ViewItem(ViewItem.TYPE_CURATED, null));
            viewItems.add(new ViewItem(ViewItem.TYPE_TITLE,""));
        }
        hasHeader = headerRowCount() > 0;

        // The footer is added only when restaurants exist and fewer are loaded than totalCount,
        // e.g. 20 of 50; with 50 of 50 or an empty list there is no footer.
        if (!CollectionUtils.isNullOrEmpty(restaurants)) {
            for (Restaurant2 restaurant2 : restaurants) {
                viewItems.add(new ViewItem(ViewItem.TYPE_ITEM, null));
            }
            if (restaurants.size() < totalCount) {
                viewItems.add(new ViewItem(ViewItem.TYPE_LOADER_FOOTER, null));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Counts the rows before the first restaurant: 1 for a banner plus 2 for the curated strip and
     * its title, so from 0 to 3.
     */
    private int headerRowCount() {
        int count = searchBanner != null ? 1 : 0;
        return CollectionUtils.isNullOrEmpty(goldRestaurants) ? count : count + 2;
    }

    /**
     * Replaces everything from a fresh response: the restaurants, banner and gold restaurants are
     * cleared and set again from the response, and hasHeader is reset before rebuildItems works it
     * out again. A null response changes nothing.
     */
    public void refreshResults(SearchResponse searchResponse) {
        if (searchResponse != null) {
            headerText=searchResponse.getCuisineIds();
            hasHeader = false;
            updateTotalCount(searchResponse);
            ArrayList<Restaurant2> restaurants2=searchResponse.getRestaurants();
            // ensureItemList must come before clearItems, which dereferences restaurants.
            ensureItemList();
            clearItems();
            clearGoldRestaurants();
            clearSearchHeader();
            addItems(restaurants2);
            setSearchHeader(searchResponse);
            setGoldRestaurants(searchResponse);
            rebuildItems();
        }
    }

   private void clearGoldRestaurants() {
        if (!CollectionUtils.isNullOrEmpty(goldRestaurants))
            goldRestaurants.clear();
    }
    private void setGoldRestaurants(SearchResponse searchResponse){
        goldRestaurants=new ArrayList<>();
        goldRestaurants=searchResponse.getBanners();

    }
    private void clearSearchHeader() {
        searchBanner=null;
    }
    private void setSearchHeader(SearchResponse searchResponse) {
        searchBanner=searchResponse.getBanner();
    }

    /**
     * Needs restaurants to be non-null; callers run ensureItemList first.
     */
    void clearItems() {
        restaurants.clear();
    }

    /**
     * Blank header text is returned as an empty string.
     */
    public String getHeaderText() {
        return StringUtils.isBlank(headerText) ? "" : headerText;
    }
    public int getRestaurantCount() {
        return restaurants == null ? 0 : restaurants.size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one of the ViewItem type codes, which onCreateViewHolder switches on.
        return viewItems.get(position).type;
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Restaurant2 restaurant2);

    /**
     * Creates an item view for the current search results
     */
    @NonNull
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    protected abstract void bindBanner(RecyclerView.ViewHolder holder, SearchResponse.Banner searchBanner);

    protected Context getContext() {
        return context;
    }
    private static class ViewItem {

        /**
         * Only equality with these constants is checked, so a new row type needs a distinct code
         * and its own cases in onCreateViewHolder and onBindViewHolder.
         */
        public static final int TYPE_ITEM = 111;
        public static final int TYPE_LOADER_FOOTER = 222;
        public static final int TYPE_BANNER = 333;
        public static final int TYPE_CURATED = 444;
        public static final int TYPE_TITLE = 555;
        public int type;
        public Object data;

        public ViewItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
