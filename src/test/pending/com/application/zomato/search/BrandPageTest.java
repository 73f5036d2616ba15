package com.application.zomato.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.BrandPageActivity;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.restaurant.RestaurantItem;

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

@RunWith(RobolectricTestRunner.class)
public class BrandPageTest {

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
    public void listsTheChainsOutletsTwentyAtATimeNearestFirst() throws Exception {
        // what the deep link brand/7 opens, around the chosen city
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandPageActivity.class)
                .putExtra("id", "7").putExtra("brand_name", "Pizza Point").putExtra("brand_color", "C8102E")
                .putExtra("brand_dark_color", "8E0B20").putExtra("city_id", 1).putExtra("entity_name", "Springfield")
                .putExtra("entity_id", 1).putExtra("entity_type", "city").putExtra("lat", 28.6139).putExtra("lon", 77.209);
        BrandPageActivity activity = Robolectric.buildActivity(BrandPageActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.parent_rv);

        waitFor(list, 20);
        ApiServer.Call first = api.calls("get_brand_page_restaurants.json").get(0);
        assertEquals("7", first.param("chain_id"));
        assertEquals("0", first.param("start"));
        assertEquals("20", first.param("count"));
        List<Integer> outlets = outlets(list);
        assertEquals(20, outlets.size());

        // reaching the end of the list asks for the outlets after the 20 shown
        for (int i = 0; i < 20 && api.calls("get_brand_page_restaurants.json").size() < 2; i++) {
            list.scrollBy(0, 2000);
            layout(list);
        }
        waitFor(list, 25);
        assertEquals("20", api.calls("get_brand_page_restaurants.json").get(1).param("start"));
        List<Integer> all = outlets(list);
        assertEquals(25, all.size());
        assertEquals(outlets, all.subList(0, 20));
        assertEquals(25, new java.util.HashSet<>(all).size());
        List<Double> distances = distances(list);
        List<Double> nearestFirst = new ArrayList<>(distances);
        java.util.Collections.sort(nearestFirst);
        assertEquals(nearestFirst, distances);
    }

    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; outlets(list).size() < count && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        layout(list);
    }

    private static void layout(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The outlets' distances from the chosen city's centre, in list order. */
    private static List<Double> distances(RecyclerView list) {
        List<Double> found = new ArrayList<>();
        for (BrandPageItem item : ((BaseBrandAdapter) list.getAdapter()).getItemsOrEmpty()) {
            if (item instanceof RestaurantItem) {
                com.application.zomato.model.Restaurant2 r = ((RestaurantItem) item).getRestaurant();
                found.add(com.application.zomato.app.AppUtils.haversineDistance(28.6139, 77.209, r.getLatitude(), r.getLongitude()));
            }
        }
        return found;
    }

    private static List<Integer> outlets(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (BrandPageItem item : ((BaseBrandAdapter) list.getAdapter()).getItemsOrEmpty()) {
                if (item instanceof RestaurantItem) {
                    ids.add(((RestaurantItem) item).getRestaurant().getId());
                }
            }
        }
        return ids;
    }
}
