/*
 * Shows a distance-sorted, paged list of partner restaurants under a toolbar whose title comes
 * from the launching intent. PartnerSearchTask fetches the pages, and its callbacks toggle the
 * loading flag and switch between a progress or no-content overlay and the list.
 * PagingScrollListener reads that flag and the adapter's counts to request the next page at the
 * bottom of the list. The overlay's refresh button restarts from offset zero, and tapping a
 * restaurant opens its restaurant page.
 */
package com.application.zomato.red.screens.partners;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.red.screens.banner.RedBannerBaseAdapter;
import com.application.zomato.red.screens.search.SearchResponse;
import com.application.zomato.red.screens.search.SearchResultsTask;
import com.application.zomato.restaurant.RestaurantPage;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

public class RedPartnerRestaurantsActivity extends ZToolBarActivity {
    /**
     * Created in setupRecyclerView; ensureAdapter builds a new one only while this is still null.
     */
    private PartnerAdapter adapter;
    /**
     * True from a task's onStart until its onResults or onEmpty, so the scroll listener does not
     * start a second request while one is pending.
     */
    private boolean loading;
    private ActivityViews views;

    class ItemClickListener implements RedBannerBaseAdapter.OnBannerClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(View view, int id, Restaurant2 item) {
            RedPartnerRestaurantsActivity.this.openRestaurant(id, item);
        }
    }
    class PagingScrollListener extends RecyclerView.OnScrollListener {
        PagingScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Makes sure adapter is non-null before its counts are read below.
            RedPartnerRestaurantsActivity.this.ensureAdapter();
            // Load the next page once the list reaches its bottom and more results exist
            if (!RedPartnerRestaurantsActivity.this.views.recyclerView.canScrollVertically(1) && !RedPartnerRestaurantsActivity.this.loading && RedPartnerRestaurantsActivity.this.adapter.getRestaurantCount() < RedPartnerRestaurantsActivity.this.adapter.getTotalCount()) {
                // The restaurant count doubles as the next offset: with 20 of 50 loaded, reaching
                // the bottom requests offset 20, and at 50 of 50 nothing is requested.
                RedPartnerRestaurantsActivity.this.loadPage(RedPartnerRestaurantsActivity.this.adapter.getRestaurantCount());
            }
        }
    }
    class PartnerSearchTask extends SearchResultsTask {
        PartnerSearchTask(int offset, String query) {
            super(offset, query);
        }

        @Override
        protected void onStart(boolean forFirstPage) {
            RedPartnerRestaurantsActivity.this.loading = true;
            // Only the first page covers the screen with the progress overlay; later pages load
            // behind the visible list.
            if (forFirstPage) {
                RedPartnerRestaurantsActivity.this.views.overlay.view.setVisibility(View.VISIBLE);
                RedPartnerRestaurantsActivity.this.views.overlay.noContentView.setVisibility(View.GONE);
                RedPartnerRestaurantsActivity.this.views.overlay.progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onResults(SearchResponse response, int offset) {
            RedPartnerRestaurantsActivity.this.loading = false;
            // Views are updated only while the activity is not finishing; the flag above is
            // cleared either way.
            if (!DeviceUtils.isActivityFinishing(RedPartnerRestaurantsActivity.this)) {
                RedPartnerRestaurantsActivity.this.views.overlay.view.setVisibility(View.GONE);
                RedPartnerRestaurantsActivity.this.views.recyclerView.setVisibility(View.VISIBLE);
                // Offset zero means a first page or a refresh, so its results go to
                // refreshResults, and any later offset goes to setResults.
                if (offset == 0) {
                    RedPartnerRestaurantsActivity.this.ensureAdapter();
                    RedPartnerRestaurantsActivity.this.adapter.refreshResults(response);
                    return;
                }
                RedPartnerRestaurantsActivity.this.ensureAdapter();
                RedPartnerRestaurantsActivity.this.adapter.setResults(response);
            }
        }

        @Override
        protected void onEmpty(SearchResponse response) {
            RedPartnerRestaurantsActivity.this.loading = false;
            if (!DeviceUtils.isActivityFinishing(RedPartnerRestaurantsActivity.this)) {
                // With no results the progress view is hidden and the no-content view is shown;
                // its refresh button is wired in setRefreshListener.
                RedPartnerRestaurantsActivity.this.views.overlay.view.setVisibility(View.VISIBLE);
                RedPartnerRestaurantsActivity.this.views.overlay.progressView.setVisibility(View.GONE);
                RedPartnerRestaurantsActivity.this.views.overlay.noContentView.setVisibility(View.VISIBLE);
                RedPartnerRestaurantsActivity.this.views.overlay.noContentView.setNoContentViewType(1);
            }
        }
    }

    /**
     * Holds views looked up once from the root. The layout must contain the overlay and recycler
     * view ids, and the overlay container is wrapped in a ProgressNoContentView.
     */
    public static class ActivityViews {
        View root;
        ProgressNoContentView overlay;
        RecyclerView recyclerView;

        public ActivityViews(View view) {
            this.root = view;
            this.overlay = new ProgressNoContentView(view.findViewById(R.id.red_partner_restaurant_overlay));
            this.recyclerView = (RecyclerView) view.findViewById(R.id.partner_recycler_view);
        }
    }

    public RedPartnerRestaurantsActivity() {
        this.loading = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up the root. initViews must run
        // before setupRecyclerView and setRefreshListener, which both dereference views, and
        // refresh runs last so the adapter and overlay exist when the first page starts.
        setContentView(R.layout.activity_red_partner_restaurant);
        String title = readTitle(getIntent());
        initViews();
        setToolbarTitle(title);
        setupRecyclerView();
        setRefreshListener();
        refresh();
    }

    /**
     * Returns an empty string when the intent, its extras or the title extra is missing.
     */
    public String readTitle(Intent intent) {
        return intent != null && intent.getExtras() != null ? intent.getExtras().getString("title", "") : "";
    }

    private void setRefreshListener() {
        this.views.overlay.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                RedPartnerRestaurantsActivity.this.refresh();
            }
        });
    }

    private void setupRecyclerView() {
        this.adapter = new PartnerAdapter(this, createItemListener());
        this.views.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.views.recyclerView.setAdapter(this.adapter);
        this.views.recyclerView.setOnScrollListener(createScrollListener());
    }

    @NonNull
    private RedBannerBaseAdapter.OnBannerClickListener createItemListener() {
        return new ItemClickListener();
    }

    /**
     * Puts the id under res_id and the converted restaurant under Restaurant into a bundle, which
     * is passed to RestaurantPage as the Init extra; restaurant must be non-null because
     * toRestaurant is called on it.
     */
    void openRestaurant(int id, Restaurant2 restaurant) {
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", id);
        bundle.putSerializable("Restaurant", restaurant.toRestaurant(restaurant));
        startActivity(new Intent(getApplicationContext(), RestaurantPage.class).putExtra("Init", bundle));
    }

    @NonNull
    private RecyclerView.OnScrollListener createScrollListener() {
        return new PagingScrollListener();
    }

    private void initViews() {
        this.views = new ActivityViews(findViewById(R.id.root));
    }

    /**
     * Offset zero takes the refreshResults path when results arrive.
     */
    private void refresh() {
        loadPage(0);
    }

    // The task starts loading on construction
    private void loadPage(int offset) {
        // The query fragment sorts by distance, and every page uses the same query.
        new PartnerSearchTask(offset, "&sort=distance");
    }

    private void ensureAdapter() {
        if (this.adapter == null) {
            this.adapter = new PartnerAdapter(this, createItemListener());
        }
    }

    private void setToolbarTitle(String title) {
        setUpActionBar(title, false, 1);
    }
}
