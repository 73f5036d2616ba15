package com.application.zomato.search;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.search.trending.model.TrendingItem;
import com.application.zomato.search.trending.model.TrendingSearchItem;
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

@RunWith(RobolectricTestRunner.class)
public class TrendingSearchTest {

    /** Stands in for the home screen, which hosts the fragment and opens what is tapped. */
    public static class Host extends FragmentActivity implements TrendingSearchFragment.TrendingSearchInteractionListener {
        final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onTrendingItemSelected(TrendingItem item) {
            opened.add(((TrendingSearchItem) item).getDeeplink());
        }
    }

    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void listsTheCitysPopularSearchesMostSearchedFirstAndATapReachesTheHost() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TrendingSearchFragment.newInstance(1, "city", 1)).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.trending_search_list);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        assertEquals("[Trending searches, Pizza 26 places, Pizza Point 25 outlets, Dumplings Lotus Garden and more NEW,"
                + " North Indian 3 places]", rows.toString());
        assertEquals("1", api.calls("get_popular_searches.json").get(0).param("city_id"));

        list.getChildAt(2).performClick();
        assertEquals("[brand/7]", host.opened.toString());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty() && Character.getType(text.charAt(0)) != Character.PRIVATE_USE) {
                    all.append(all.length() == 0 ? "" : " ").append(text);
                }
            }
        }
        return all.toString();
    }
}
