package com.library.zomato.ordering;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.order.LocationSelectionActivity;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * E2: the ordering home lists the restaurants that deliver to the area the user picks, from the
 * API stand-in, and a typed query narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingHomeTest {

    private ApiServer api;
    private ActivityController<ZomatoOrderingHome> screen;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        api.stop();
    }

    @Test
    public void listsTheAreasRestaurantsAndATypedQueryNarrowsThem() throws Exception {
        screen = Robolectric.buildActivity(ZomatoOrderingHome.class).setup();
        final ZomatoOrderingHome home = screen.get();
        OrderingTestSupport.idleUntil(() -> home.findViewById(R.id.restaurant_list) != null);
        // The user refuses the location prompt the home opened: it asks for an area instead.
        home.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        OrderingTestSupport.idleUntil(() -> home.findViewById(R.id.location_manual_select).isShown());

        home.findViewById(R.id.location_manual_select).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        final LocationSelectionActivity picker = Robolectric.buildActivity(LocationSelectionActivity.class, pick).setup().get();
        final ListView areas = findList(picker);
        OrderingTestSupport.idleUntil(() -> areas.getAdapter().getCount() == 3);
        shadowOf(areas).performItemClick(0);
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final StickyHeaderExpandableListView list = (StickyHeaderExpandableListView) home.findViewById(R.id.restaurant_list);
        OrderingTestSupport.idleUntil(() -> names(list).size() == 6);
        assertEquals(Arrays.asList("Pizza Planet", "Punjabi Tadka", "Dragon Wok", "Green Bowl", "Burger Barn", "Sweet Tooth"), names(list));
        assertEquals("1", api.calls("order/search.json").get(0).param("delivery_subzone_id"));

        ((EditText) home.findViewById(R.id.restaurant_selection_edit_text)).setText("pi");
        OrderingTestSupport.idleUntil(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("Pizza Planet"), names(list));
        ApiServer.Call search = api.calls("order/suggestions.json").get(0);
        assertEquals("pi", search.param("q"));
        assertEquals("1", search.param("delivery_subzone_id"));
        assertEquals("delivery", search.param("mode"));
    }

    private static ListView findList(LocationSelectionActivity picker) {
        return (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> names(StickyHeaderExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if (adapter == null) {
            return names;
        }
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                names.add(((Restaurant) adapter.getChild(group, child)).getName());
            }
        }
        return names;
    }
}
