package com.library.zomato.ordering;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.order.LocationSelectionActivity;
import com.library.zomato.ordering.order.filter.SearchFilterFragment;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ordering home lists the restaurants that deliver to the area where the device is, or
 * that the user picks, from the API stand-in, and a typed query narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingHomeTest {

    private ApiServer api;
    private ActivityController<ZomatoOrderingHome> screen;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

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
        java.util.TimeZone.setDefault(zone);
        // the library's singleton keeps the position; a new process starts without it
        OrderSDK.reset();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void listsTheAreasRestaurantsAndATypedQueryNarrowsThem() throws Exception {
        // The user reads large text (the phone's font size setting).
        RuntimeEnvironment.setFontScale(1.3f);
        // The home opens from the app's ordering link and asks for the location (request 3); the user allows it.
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLocationEnabled(false);
        // the link tapped in another app (its task): the router that starts the home leaves no spinner screen behind there
        assertTrue(Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://o2"))).setup().get().isFinishing());
        screen = Robolectric.buildActivity(ZomatoOrderingHome.class, OrderingTestSupport.orderingHome()).setup();
        final ZomatoOrderingHome home = screen.get();
        assertEquals(3, shadowOf(home).getNextStartedActivityForResult().requestCode);
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // the drawer toggle on the red bar is white, as the bar's own texts and icons
        assertEquals(android.graphics.Color.WHITE, ((android.support.v7.graphics.drawable.DrawerArrowDrawable) ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getColor());
        // Its location is switched off: the home asks to turn it on (the prompt its request 999 answers), and the user does.
        org.robolectric.shadows.ShadowActivity.IntentForResult turnOn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(999, turnOn.requestCode);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(home).receiveResult(turnOn.intent, android.app.Activity.RESULT_OK, null);
        OrderingTestSupport.idleUntil(() -> home.findViewById(R.id.restaurant_list) != null);

        // The device is in Old Town: the home lists the restaurants that deliver to that area.
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(40.09);
        position.setLongitude(-75.09);
        shadowOf(locations).simulateLocation(position);
        final StickyHeaderExpandableListView list = (StickyHeaderExpandableListView) home.findViewById(R.id.restaurant_list);
        OrderingTestSupport.idleUntil(() -> names(list).size() == 4);
        assertEquals(Arrays.asList("Pizza Planet", "Dosa Corner", "Dragon Wok", "Green Bowl"), names(list));
        // the search bar is reported tapped only when the user taps it (its focus), not as the home opens
        assertFalse(String.valueOf(api.state.get(apiserver.CoreApi.EVENTS)).contains("O2HomeSearchBarClicked"));
        assertEquals("3", api.calls("order/search.json").get(0).param("delivery_subzone_id"));
        // A card gives the cost for one apart from the delivery time and minimum order.
        View card = home.findViewById(R.id.tv_min_order);
        assertNotSame(card.getParent(), ((View) card.getParent().getParent()).findViewById(R.id.cost_per_person).getParent());

        // The user picks another area from the header (the device's zone set so that it is 10 AM there).
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) ((2760 - System.currentTimeMillis() / 60000 % 1440) % 1440 - 720) * 60000, "10 AM"));
        home.findViewById(R.id.locality_header_container).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        final LocationSelectionActivity picker = Robolectric.buildActivity(LocationSelectionActivity.class, pick).setup().get();
        final ListView areas = findList(picker);
        OrderingTestSupport.idleUntil(() -> areas.getAdapter().getCount() == 3);
        shadowOf(areas).performItemClick(0);
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        OrderingTestSupport.idleUntil(() -> names(list).size() == 6);
        assertEquals(Arrays.asList("Pizza Planet", "Punjabi Tadka", "Dragon Wok", "Green Bowl", "Burger Barn", "Sweet Tooth"), names(list));
        // Burger Barn, closed, opens at 11 AM: today at 10 AM, tomorrow at 3 PM (the list loaded again below)
        assertEquals("Opens at 11 AM", closedText(list, "Burger Barn"));

        // Pickup: the restaurants that take pickup orders, each card with its pickup time; then back to delivery.
        home.findViewById(R.id.mode_right).performClick();
        OrderingTestSupport.idleUntil(() -> names(list).size() == 4);
        assertEquals("15 mins", ((TextView) home.findViewById(R.id.tv_delivery_time)).getText().toString());
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) ((3060 - System.currentTimeMillis() / 60000 % 1440) % 1440 - 720) * 60000, "3 PM"));
        home.findViewById(R.id.mode_left).performClick();
        OrderingTestSupport.idleUntil(() -> names(list).size() == 6);
        assertEquals("Opens tomorrow at 11 AM", closedText(list, "Burger Barn"));

        // Filters, opened with no connection: the page offers its retry, whose word fits the square the page gives it;
        // back online, the retry loads them.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        // the Filters button, no filter on, shows a press on its white face, as the app's other feedback backgrounds do
        final View filterButton = home.findViewById(R.id.filters);
        final android.graphics.drawable.Drawable face = filterButton.getBackground().getCurrent();
        filterButton.setPressed(true);
        assertNotSame(face, filterButton.getBackground().getCurrent());
        filterButton.setPressed(false);
        home.findViewById(R.id.filters).performClick();
        final View filters = home.getFragmentManager().findFragmentByTag(SearchFilterFragment.TAG).getView();
        final TextView retry = (TextView) filters.findViewById(R.id.retry_container);
        OrderingTestSupport.idleUntil(() -> retry.isShown() && retry.getWidth() > 0);
        assertTrue(retry.getPaint().measureText(retry.getText().toString()) <= retry.getWidth() - retry.getTotalPaddingLeft() - retry.getTotalPaddingRight());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        System.setProperty("api.base.url", api.baseUrl());
        retry.performClick();

        // Filters: sorted by rating, only those that deliver within 30 minutes.
        OrderingTestSupport.idleUntil(() -> ((ViewGroup) filters.findViewById(R.id.delivery_time_container)).getChildCount() == 2);
        assertEquals(View.GONE, filters.findViewById(R.id.filter_footer).getVisibility());
        // the cuisine page's Clear leaves the filters' cuisine row saying what to pick, as when it opened (not blank)
        filters.findViewById(R.id.cuisine_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        filters.findViewById(R.id.home_filters_cuisine_page).findViewById(R.id.header_button_right_reset).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        TextView cuisine = filters.findViewById(R.id.cuisine_text);
        assertEquals("Select cuisines", String.valueOf(cuisine.length() > 0 ? cuisine.getText() : cuisine.getHint()));
        ((ViewGroup) filters.findViewById(R.id.sort_by_container)).getChildAt(1).performClick();
        ((ViewGroup) filters.findViewById(R.id.delivery_time_container)).getChildAt(0).performClick();
        assertTrue(filters.findViewById(R.id.filter_footer).isShown());
        filters.findViewById(R.id.filter_footer).performClick();
        OrderingTestSupport.idleUntil(() -> names(list).size() == 3);
        assertEquals(Arrays.asList("Pizza Planet", "Sweet Tooth", "Burger Barn"), names(list));

        EditText search = (EditText) home.findViewById(R.id.restaurant_selection_edit_text);
        search.setText("pi");
        OrderingTestSupport.idleUntil(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("Pizza Planet"), names(list));
        // the typed "pi" shows whole in the field's box (not scrolled to "pı" with the dot cut)
        assertTrue(search.getLayout().getHeight() <= search.getHeight() - search.getExtendedPaddingTop() - search.getExtendedPaddingBottom());
        // and its descenders stay above the field's underline: its baseline is above the bottom of the room the field's background keeps for text
        android.graphics.Rect room = new android.graphics.Rect();
        search.getBackground().getPadding(room);
        assertTrue(search.getLineBounds(0, null) < search.getHeight() - room.bottom);
        // the field's Clear, shown for the typed query, reads on one line (not "Clea" over a cut-off "r")
        assertEquals(1, ((TextView) home.findViewById(R.id.clear_button)).getLineCount());
        // and stands beside the field, not over the typed text
        assertTrue(search.getRight() <= home.findViewById(R.id.clear_button).getLeft());
        ApiServer.Call typed = api.calls("order/suggestions.json").get(0);
        assertEquals("pi", typed.param("q"));
        assertEquals("1", typed.param("delivery_subzone_id"));
        assertEquals("delivery", typed.param("mode"));

        // A name that nothing matches: the home says so.
        search.setText("qqq");
        OrderingTestSupport.idleUntil(() -> home.findViewById(R.id.no_results_found_textview).isShown());
        assertEquals("No restaurants deliver here for what you picked.", ((TextView) home.findViewById(R.id.no_results_found_textview)).getText().toString());
        // and the last query's restaurant is no longer listed beside it
        assertFalse(home.findViewById(R.id.restaurant_list).isShown());
    }

    private static ListView findList(LocationSelectionActivity picker) {
        return (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The closed line of the restaurant's row. */
    private static String closedText(StickyHeaderExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (name.equals(((Restaurant) adapter.getChild(group, child)).getName())) {
                    return ((TextView) adapter.getChildView(group, child, false, null, list).findViewById(R.id.tv_closed)).getText().toString();
                }
            }
        }
        return null;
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
