/*
 * onCreate starts two loads that are not ordered against each other: CitiesTask fetches the city
 * list, hands it to ZomatoApp and flattens it into places, and the popular-subzone fetch fills a
 * FlowLayout. Each edit to the search text re-filters places into a new CitySearchAdapter. Taps in
 * the list arrive at onCityClicked and taps on popular areas at onCitySelected, and both go
 * through choose, which sets the result and finishes the screen.
 */
package com.application.zomato.selectCity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityEntityPair;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.selectCity.adapter.CitySearchAdapter;
import com.application.zomato.selectCity.common.CitySelectedListener;
import com.application.zomato.selectCity.common.FetchPopularSubzonesTask;
import com.application.zomato.selectCity.common.PopularSubzoneAdapter;
import com.application.zomato.selectCity.model.SuggestionsResponse;
import com.application.zomato.views.FlowLayout;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.ArrayList;

/**
 * The place picker: the cities and their localities from the server's city list, searched by
 * name, and the popular areas near the chosen place. A pick becomes the app's city and place and
 * the screen returns RESULT_OK with city_id and city_name, and the place as entity_id, entity_type,
 * entity_name, entity_lat and entity_lon. A caller that passes REQUEST_CODE (the leaderboard, the
 * brand page) only gets the pick back.
 */
public class SelectCity extends ZToolBarActivity implements CitySearchAdapter.OnCityClickListener, CitySelectedListener {

    /**
     * choose checks only whether the intent has an extra named "REQUEST_CODE", never its value.
     */
    public static final int REQUEST_CODE = 786;

    /**
     * Every city followed by its localities, filled by CitiesTask; it is empty until that load
     * finishes, so text typed earlier shows nothing.
     */
    private final ArrayList<CityEntityPair> places = new ArrayList<>();
    private EditText searchView;
    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.select_city_title));
        searchView = (EditText) findViewById(R.id.select_city_search);
        listView = (ExpandableListView) findViewById(R.id.select_city_list);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole list from places.
                showPlaces();
            }
        });
        new CitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new FetchPopularSubzonesTask() {
            @Override
            protected void onLoadStart() {
            }

            @Override
            protected void onSubzonesLoaded(SuggestionsResponse response) {
                // A null response or a closing screen leaves the popular area empty.
                if (response != null && !isFinishing()) {
                    showPopular(response.getSuggestions());
                }
            }
        }.startFetch();
    }

    public String getSearchQuery() {
        // Trimmed, so a query of only spaces counts as empty and shows the recent list.
        return searchView.getText().toString().trim();
    }

    private void showPopular(ArrayList<EntityInfo> subzones) {
        FlowLayout popular = (FlowLayout) findViewById(R.id.select_city_popular);
        PopularSubzoneAdapter adapter = new PopularSubzoneAdapter(this, subzones, this);
        // Cleared first so a second call does not duplicate the views; one view is added per
        // adapter item.
        popular.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            popular.addView(adapter.createView(i));
        }
    }

    /**
     * The places whose name holds the search text; with no text, the places picked lately.
     */
    private void showPlaces() {
        // Both sides are lower-cased, so matching ignores case: "PARK" matches a locality named
        // "Park Street".
        String query = getSearchQuery().toLowerCase();
        ArrayList<Integer> recent = ZomatoApp.getInstance().getRecentCityIds();
        ArrayList<CityEntityPair> shown = new ArrayList<>();
        for (CityEntityPair pair : places) {
            // A null name becomes "", which cannot contain a non-empty query.
            String name = pair.getEntity().getName() == null ? "" : pair.getEntity().getName().toLowerCase();
            // An empty query keeps only "city" entries whose city id is in the recent ids, never
            // localities; a non-empty query keeps any city or locality whose name contains it.
            if (query.isEmpty() ? "city".equals(pair.getEntity().getEntityType()) && recent.contains(pair.getCity().getId()) : name.contains(query)) {
                shown.add(pair);
            }
        }
        // A new adapter is built on every call, and every group is expanded after it is set.
        CitySearchAdapter adapter = new CitySearchAdapter(shown, this, true);
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onCityClicked(CityEntityPair pair, EntityInfo selectedEntity, CityInfo cityInfo) {
        choose(selectedEntity, cityInfo);
    }

    @Override
    public void onCitySelected(EntityInfo cityEntityInfo) {
        // Falls back to the app's current city when the tapped entity has none.
        CityInfo city = cityEntityInfo.getCity() != null ? cityEntityInfo.getCity() : ZomatoApp.getInstance().getCityInfo();
        choose(cityEntityInfo, city);
    }

    private void choose(EntityInfo entity, CityInfo city) {
        // With no city, nothing happens and the screen stays open.
        if (city == null) {
            return;
        }
        // If the extra is present, whatever its value, the app's city and place are left
        // unchanged, but the pick is still returned.
        if (!getIntent().hasExtra("REQUEST_CODE")) {
            ZomatoApp.getInstance().setCityAndEntity(entity, city);
        }
        Intent data = new Intent();
        data.putExtra("city_id", city.getId());
        data.putExtra("city_name", city.getName());
        data.putExtra("entity_id", entity.getEntityId());
        data.putExtra("entity_type", entity.getEntityType());
        data.putExtra("entity_name", entity.getEntityName());
        data.putExtra("entity_lat", entity.getLatitude());
        data.putExtra("entity_lon", entity.getLongitude());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Loads the city list; each city and each of its localities becomes a place to pick.
     */
    private class CitiesTask extends AsyncTask<Void, Void, ArrayList<CityInfo>> {

        @Override
        @SuppressWarnings("unchecked")
        protected ArrayList<CityInfo> doInBackground(Void... params) {
            return (ArrayList<CityInfo>) RequestCache.getCachedOrFetch(ApiClient.getBaseUrl() + "cities.json?" + ApiParams.getCommonParams(), "CITYDETAIL", 86400);
        }

        @Override
        protected void onPostExecute(ArrayList<CityInfo> cities) {
            // A failed load returns null and leaves places empty and the list unchanged.
            if (cities == null || isFinishing()) {
                return;
            }
            ZomatoApp.getInstance().setCities(cities);
            // Cleared so that re-filling never duplicates places.
            places.clear();
            for (CityInfo city : cities) {
                // Each city is added as its own "city" entry, followed by its localities as
                // "subzone" entries.
                places.add(pair(city, city, "city"));
                if (city.getLocalities() != null) {
                    for (CityInfo locality : city.getLocalities()) {
                        places.add(pair(city, locality, "subzone"));
                    }
                }
            }
            showPlaces();
        }

        /** The place (the city itself or one of its localities) with its position, as entity_lat and entity_lon hand it on. */
        private CityEntityPair pair(CityInfo city, CityInfo place, String type) {
            EntityInfo entity = new EntityInfo();
            entity.setEntity(place.getId());
            entity.setEntity(place.getName());
            entity.setLocation(place.getLatitude(), place.getLongitude());
            entity.setEntityType(type);
            // For a city both arguments are the same object; a locality keeps its parent city here
            // and in the pair.
            entity.setCity(city);
            CityEntityPair pair = new CityEntityPair();
            pair.setCity(city);
            pair.setEntity(entity);
            return pair;
        }
    }
}
