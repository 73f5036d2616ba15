package com.application.zomato.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.model.Suggestion;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.quicksearch.SearchSuggestionsFragment;
import com.application.zomato.search.trending.model.TrendingItem;
import com.application.zomato.search.trending.ui.TrendingSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    /** Stands in for the home screen, which opens the overlay from its search bar. */
    public static class Host extends FragmentActivity implements SearchSuggestionsFragment.SearchHost,
            TrendingSearchFragment.TrendingSearchInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSearchStart() {
        }

        @Override
        public void onSearchStop() {
        }

        @Override
        public void onTrendingItemSelected(TrendingItem item) {
        }
    }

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
    public void typingTwoLettersListsTheMatchingRestaurantsAndATapOpensTheRestaurantPage() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SearchSuggestionsFragment overlay = new SearchSuggestionsFragment();
        Bundle args = new Bundle();
        args.putString("trigger_identifier", "home");
        overlay.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay, "SEARCH_SUGG_FRAGMENT_TAG").commitNow();
        idle(400);

        ((EditText) host.findViewById(R.id.search_edit_text)).setText("Lo");
        ListView suggestions = (ListView) host.findViewById(R.id.search_suggestions_listview);
        for (long end = System.currentTimeMillis() + 10000; suggestions.getAdapter() == null && System.currentTimeMillis() < end; ) {
            idle(20);
        }
        assertEquals("Lo", api.calls("autosuggest_restaurants.json").get(0).param("q"));
        assertEquals("[RESTAURANT Lotus Garden, RESTAURANT Lotus Express]", names(suggestions.getAdapter()).toString());

        suggestions.performItemClick(null, 0, 0);
        for (long end = System.currentTimeMillis() + 5000; shadowOf(host).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(RestaurantPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(501, opened.getBundleExtra("Init").getInt("res_id"));
    }

    private static void idle(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Suggestion suggestion = (Suggestion) adapter.getItem(i);
            names.add(suggestion.getType() + " " + suggestion.getName());
        }
        return names;
    }
}
