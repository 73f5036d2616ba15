package com.application.zomato.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.listicles.ListiclesActivity;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;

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
public class ListicleTest {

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
    public void showsTheListicleAndItsQuickFilterChipNarrowsIt() throws Exception {
        // what the deep link listicle?listicle_id=1&city_id=1 opens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListiclesActivity.class)
                .putExtra("listicle_id", "1").putExtra("city_id", "1");
        ListiclesActivity activity = Robolectric.buildActivity(ListiclesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.parent_rv);
        RecyclerView chips = (RecyclerView) activity.findViewById(R.id.horizontal_filters);

        waitFor(list, 20);
        assertEquals(20, restaurants(list).size());
        assertEquals("Pizza worth the trip", ((TextView) activity.findViewById(R.id.expanded_title_text)).getText().toString());

        layout(chips);
        View rated = chipTitled(chips, "Rated 4+");
        rated.performClick();
        for (long end = System.currentTimeMillis() + 10000; api.calls("get_listicle_restaurants.json").size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        waitFor(list, 6);
        assertEquals("4", api.calls("get_listicle_restaurants.json").get(1).param("min_rating"));
        assertEquals(6, restaurants(list).size());
        for (BrandPageItem item : ((BaseBrandAdapter) list.getAdapter()).getItemsOrEmpty()) {
            if (item instanceof ListicleRestaurantItem) {
                double rating = Double.parseDouble(((ListicleRestaurantItem) item).getUserRating().getAggregateRating());
                assertEquals(((ListicleRestaurantItem) item).getName(), true, rating >= 4);
            }
        }
    }

    private static View chipTitled(RecyclerView chips, String title) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView text = (TextView) chips.getChildAt(i).findViewById(R.id.filter_text);
            if (text != null && title.equals(text.getText().toString())) {
                return chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + title);
    }

    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; restaurants(list).size() != count && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        layout(list);
    }

    private static void layout(View view) {
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static List<String> restaurants(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (BrandPageItem item : ((BaseBrandAdapter) list.getAdapter()).getItemsOrEmpty()) {
                if (item instanceof ListicleRestaurantItem) {
                    names.add(((ListicleRestaurantItem) item).getName());
                }
            }
        }
        return names;
    }
}
