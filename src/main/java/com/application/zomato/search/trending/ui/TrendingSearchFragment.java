/*
 * Shows popular searches for a place in a RecyclerView and hands a tapped item to the host
 * activity. The entity id, entity type and city id arrive in the arguments and are read in
 * onCreate. Whenever the city changes they are replaced from the app's selected entity, the list
 * is cleared and a new request is made. A usable response gets a header ensured at the top, goes
 * into the adapter and triggers a render event. onPause cancels the running request, and onResume
 * repeats it if that cancelled request left the list empty.
 */
package com.application.zomato.search.trending.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppDataListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.search.trending.model.TrendingItem;
import com.application.zomato.search.trending.model.TrendingSearchHeader;
import com.application.zomato.search.trending.model.TrendingSearchItem;
import com.application.zomato.search.trending.model.TrendingSearchResponse;
import com.application.zomato.search.trending.network.TrendingSearchService;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.network.ServiceFactory;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing a list of popular searches.
 */
public class TrendingSearchFragment extends Fragment {

    public static final String TAG = TrendingSearchFragment.class.getSimpleName();

    private TrendingSearchInteractionListener listener;
    private TrendingSearchAdapter adapter;

    private int entityId;
    private int cityId;
    private String entityType;
    /**
     * The latest request, kept so onPause can cancel it and onResume can see whether it was
     * cancelled.
     */
    private Call<TrendingSearchResponse> call;

    private static final String KEY_ENTITY_ID = "EntityId";
    private static final String KEY_ENTITY_TYPE = "EntityType";
    private static final String KEY_CITY_ID = "CityId";
    private AppDataListener appDataListener;

    /**
     * Storing the values in the arguments bundle lets the framework hand them back when it
     * recreates the fragment, because onCreate reads them from there.
     */
    public static TrendingSearchFragment newInstance(int entityId, String entityType, int cityId) {
        TrendingSearchFragment fragment = new TrendingSearchFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ENTITY_ID, entityId);
        args.putString(KEY_ENTITY_TYPE, entityType);
        args.putInt(KEY_CITY_ID, cityId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            entityId = getArguments().getInt(KEY_ENTITY_ID);
            entityType = getArguments().getString(KEY_ENTITY_TYPE);
            cityId = getArguments().getInt(KEY_CITY_ID);
        }

        // On a change to a non-null city, the place comes from the app's selected entity instead
        // of the arguments, so every later request uses it.
        appDataListener = new AppDataListener() {
            @Override
            public void onCityChanged(CityInfo cityInfo) {
                if (cityInfo != null) {
                    EntityInfo info = ZomatoApp.getInstance().getSelectedEntity();
                    entityId = info.getEntityId();
                    entityType = info.getEntityType();
                    cityId = info.getCity().getId();
                    // the old place's searches go: a place with none (its answer has no items) shows none, as the overlay opened there does
                    adapter.setItems(createEmptyList());
                    loadPopularSearches();
                }
            }

            @Override
            public void onCityFetchStarted() {}

            @Override
            public void onCityFetchFailed() {}
        };

        // Registered here and removed in onDestroy, so the app stops calling this fragment once it
        // is destroyed.
        ZomatoApp.getInstance().addDataListener(appDataListener);

    }

    @Override
    public void onDestroy() {
        ZomatoApp.getInstance().removeDataListener(appDataListener);
        super.onDestroy();;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The adapter and the first request are set up only when the inflated root is a
        // RecyclerView; otherwise the adapter stays null and showItems ignores every response.
        final View view = inflater.inflate(R.layout.fragment_trendingsearch_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            setupAdapter(recyclerView);
            loadPopularSearches();
        }
        return view;
    }

    private void setupAdapter(RecyclerView recyclerView) {
        ArrayList<BrandPageItem> items = createEmptyList();
        // The adapter keeps the listener it receives here, which onAttach has already set;
        // onDetach clearing the field does not change the adapter's reference.
        adapter = new TrendingSearchAdapter(listener);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    private ArrayList<BrandPageItem> createEmptyList() {
        return new ArrayList<>();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof TrendingSearchInteractionListener) {
            listener = (TrendingSearchInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnTrendingSearchItemInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the cancelled request never filled the list. For example, pausing
        // before the response arrives leaves 0 items, so the resume asks again.
        if (call != null && call.isCanceled() && adapter.getItemCount() == 0) {
            loadPopularSearches();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadPopularSearches() {
        // Each call replaces the stored request, and the default query parameters go along as the
        // query map.
        call = ServiceFactory.createService(TrendingSearchService.class).getPopularSearches(entityId, entityType, cityId, ApiParams.getDefaultQueryParams());
        call.enqueue(new Callback<TrendingSearchResponse>() {
            @Override
            public void onResponse(Call<TrendingSearchResponse> call,
                          Response<TrendingSearchResponse> response) {
                // Only a non-null body with at least one result reaches showItems, because
                // getItems returns null for empty results. A failure leaves the list as it is.
                if (response != null) {
                    TrendingSearchResponse responseObj = response.body();
                    if (responseObj != null) {
                        List<BrandPageItem> items = responseObj.getItems();
                        if (items != null) {
                            showItems(items);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<TrendingSearchResponse> call, Throwable t) {

            }
        });
    }

    private void showItems(List<BrandPageItem> items) {
        if (adapter != null) {
            // Items is never empty here, so index 0 exists. A leading header from the response is
            // shown only when its text is not blank, and a list that starts with a search row gets
            // the default header inserted in front. For example, three results and no header text
            // give the default header plus three rows.
            BrandPageItem itemZero = items.get(0);
            if (itemZero instanceof TrendingSearchHeader) {

                if (!StringUtils.isBlank(((TrendingSearchHeader) itemZero).getText())) {
                    adapter.setItems(items);
                }

            } else {
                // Add a Header
                items.add(0, new TrendingSearchHeader());
                adapter.setItems(items);
            }

            // With a header at index 0, index 1 is the first search row. One render event is sent
            // per loaded list, built from that row's meta, which every row of a response shares.
            if (!CollectionUtils.isNullOrEmpty(items) && items.size() > 1) {
                BrandPageItem item = items.get(1);
                if (item != null && item instanceof TrendingSearchItem) {
                    trackRender((TrendingSearchItem) item);
                }
            }

        }
    }

    /**
     * Sends the meta title and subtitle, which are empty strings when the response had no meta.
     */
    private void trackRender(TrendingSearchItem item) {

        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .setEventName("popular-searches-render")
                .setFirstValue(item.getMetaTitle())
                .setSecondValue(item.getMetaSubtitle())
                .build()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps a response from filling the list while paused, and marks the call so
        // onResume can reload.
        call.cancel();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface TrendingSearchInteractionListener {
        /**
         * As wired in the adapter, only search rows are passed here, at the moment their holder
         * checks selection.
         */
        void onTrendingItemSelected(TrendingItem trendingitem);
    }
}
