package com.application.zomato.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.search2.SearchParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
        SearchTestState.inSpringfield();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void aCuisineSearchSortedByRatingShowsOnlyThatCuisineBestFirstAndPagesOn() throws Exception {
        // the search the overlay's "all places" row starts, with Italian (5) chosen and sorted by rating
        SearchParams params = new SearchParams();
        params.addCuisine(5);
        params.setRatingSort(1);
        Bundle extras = new Bundle();
        extras.putString("type", "Search");
        extras.putSerializable("BUNDLE_KEY_FILTER_DATA", params);
        extras.putString("search_title", "Italian");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtras(extras);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.rest_list);

        waitFor(list, 20);
        List<Restaurant2> shown = restaurants(list);
        assertEquals(20, shown.size());
        assertEquals("Trattoria Sole", firstCardName(list));
        ApiServer.Call first = api.calls("search.json").get(0);
        assertEquals("5", first.param("cuisine_id"));
        assertEquals("rating", first.param("sort"));
        assertEquals("desc", first.param("order"));
        assertEquals("0", first.param("start"));

        // scrolling down to five rows before the end loads the next page after the 20 shown
        for (int row = 1; api.calls("search.json").size() < 2 && row < list.getCount(); row++) {
            list.setSelection(row);
            layout(list);
        }
        waitFor(list, 27);
        assertEquals("20", api.calls("search.json").get(1).param("start"));

        shown = restaurants(list);
        assertEquals(27, shown.size());
        double previous = Double.MAX_VALUE;
        for (Restaurant2 restaurant : shown) {
            assertTrue(restaurant.getName(), restaurant.getCuisines().contains("Italian"));
            double rating = Double.parseDouble(restaurant.getUserRating().getAggregateRating());
            assertTrue(restaurant.getName() + " " + rating, rating <= previous);
            previous = rating;
        }
        assertEquals("Trattoria Sole", shown.get(0).getName());
        assertEquals("Pasta Fresca", shown.get(26).getName());
    }

    private static void waitFor(ExpandableListView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; restaurants(list).size() < count && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        layout(list);
    }

    private static void layout(ExpandableListView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String firstCardName(ExpandableListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.restaurant_name);
            if (name != null) {
                return name.getText().toString();
            }
        }
        return null;
    }

    private static List<Restaurant2> restaurants(ExpandableListView list) {
        List<Restaurant2> found = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if (adapter != null) {
            for (int group = 0; group < adapter.getGroupCount(); group++) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    if (adapter.getChild(group, child) instanceof Restaurant2) {
                        found.add((Restaurant2) adapter.getChild(group, child));
                    }
                }
            }
        }
        return found;
    }
}
