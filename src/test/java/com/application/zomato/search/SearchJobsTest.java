package com.application.zomato.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.SignIn;
import com.application.zomato.activities.brandpage.BrandPageActivity;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.brandpage.model.restaurant.RestaurantItem;
import com.application.zomato.activities.listicles.ListiclesActivity;
import com.application.zomato.activities.listicles.items.ListicleRestaurantItem;
import com.application.zomato.app.CityTask;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.main.Home;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.Suggestion;
import com.application.zomato.restaurant.RestaurantPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search part's jobs from Home and the intents their own callers build, with the API stand-in
 * answering (city 1, Springfield).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();

    private ApiServer api;
    private ZomatoApp app;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
        app = (ZomatoApp) RuntimeEnvironment.getApplication();
        new CityTask("city", 1) {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }
        };
        waitFor(() -> app.cityId == 1);
    }

    @After
    public void stopServer() {
        api.stop();
        java.util.TimeZone.setDefault(zone);
    }

    /** Home, as the app opens it for Chidi, with its search overlay open, as its toolbar's search action opens it. */
    private Home homeWithSearchOpen() throws Exception {
        Home home = signIn.home("chidi");
        openSearch(home);
        return home;
    }

    private static void openSearch(Home home) throws Exception {
        waitFor(() -> home.findViewById(R.id.action_two) != null && home.findViewById(R.id.action_two).isShown());
        home.findViewById(R.id.action_two).performClick();
        waitFor(() -> home.findViewById(R.id.search_edit_text) != null);
    }

    @Test
    public void typingTwoLettersListsTheMatchingRestaurantsAndATapOpensTheRestaurantPage() throws Exception {
        Home home = homeWithSearchOpen();
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Lo");
        ListView suggestions = home.findViewById(R.id.search_suggestions_listview);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        assertEquals("Lo", api.calls("autosuggest_restaurants.json").get(0).param("q"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            Suggestion suggestion = (Suggestion) suggestions.getAdapter().getItem(i);
            names.add(suggestion.getType() + " " + suggestion.getName());
        }
        assertEquals("[RESTAURANT Lotus Garden, RESTAURANT Lotus Express]", names.toString());

        suggestions.performItemClick(null, 0, 0);
        Intent opened = nextStarted(home);
        assertEquals(RestaurantPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(501, opened.getBundleExtra("Init").getInt("res_id"));

        // a chain is one suggestion, whose tap opens the chain's page; the overlay now lists the tapped one as a recent search
        openSearch(home);
        ExpandableListView recent = home.findViewById(R.id.recent_searches_listview);
        waitFor(() -> recent.getExpandableListAdapter() != null && recent.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("Lotus Garden", ((Suggestion) recent.getExpandableListAdapter().getChild(0, 0)).getName());
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Pizza P");
        ListView chains = home.findViewById(R.id.search_suggestions_listview);
        waitFor(() -> chains.getAdapter() != null && chains.getAdapter().getCount() == 1
                && "CHAIN".equals(((Suggestion) chains.getAdapter().getItem(0)).getType()));
        chains.performItemClick(null, 0, 0);
        assertEquals("zomato://brand/7", nextStarted(home).getDataString());
        // a place (Riverside) becomes the chosen place: the overlay opened again offers that place's popular searches
        openSearch(home);
        ((EditText) home.findViewById(R.id.search_edit_text)).setText("Riversi");
        ListView places = home.findViewById(R.id.search_suggestions_listview);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1 && "SUBZONE".equals(((Suggestion) places.getAdapter().getItem(0)).getType()));
        places.performItemClick(null, 0, 0);
        nextStarted(home);
        openSearch(home);
        waitFor(() -> "102".equals(api.calls("get_popular_searches.json").get(api.calls("get_popular_searches.json").size() - 1).param("entity_id")));
        // Springfield picked again from the open overlay's location row: its recent searches (Lotus Garden, ...) are listed again
        home.findViewById(R.id.currently_searching_in_container).performClick();
        com.application.zomato.selectCity.SelectCity picker = Robolectric.buildActivity(com.application.zomato.selectCity.SelectCity.class, nextStarted(home)).setup().get();
        ((EditText) picker.findViewById(R.id.select_city_search)).setText("Springf");
        ExpandableListView cities = picker.findViewById(R.id.select_city_list);
        waitFor(() -> cities.getChildCount() > 1);
        cities.getChildAt(1).performClick();
        waitFor(() -> home.<ExpandableListView>findViewById(R.id.recent_searches_listview).getExpandableListAdapter() != null // none until the list for the city picked is loaded
                && home.<ExpandableListView>findViewById(R.id.recent_searches_listview).getExpandableListAdapter().getChildrenCount(0) > 0);
    }

    @Test
    public void theEmptyOverlayListsTheCitysPopularSearchesAndATapOpensItsLink() throws Exception {
        Home home = homeWithSearchOpen();
        RecyclerView list = home.findViewById(R.id.trending_search_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        assertEquals("[Trending searches, Pizza 25 places, Pizza Point 25 outlets, Dumplings Lotus Garden and more NEW,"
                + " North Indian 2 places]", rows.toString());
        assertEquals("1", api.calls("get_popular_searches.json").get(0).param("city_id"));

        list.getChildAt(2).performClick();
        Intent opened = nextStarted(home);
        assertEquals("zomato://brand/7", opened.getDataString());
        // a row's count is that of the search its tap opens
        openSearch(home);
        RecyclerView again = home.findViewById(R.id.trending_search_list);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 1);
        layout(again);
        again.getChildAt(1).performClick();
        ExpandableListView found = openLink(nextStarted(home).getDataString(), SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(found).size() == 20);
        layout(found);
        assertTrue(texts(found), texts(found).contains("25 places"));
        openSearch(home); // a dish row's search finds the place the row names (Dumplings: Lotus Garden and more)
        waitFor(() -> { RecyclerView trending = home.findViewById(R.id.trending_search_list); layout(trending); return trending.getChildCount() > 3 && trending.getChildAt(3).performClick(); });
        ExpandableListView dish = openLink(nextStarted(home).getDataString(), SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(dish).size() > 0 && "Lotus Garden".equals(restaurants(dish).get(0).getName()));

        // a link naming another city reaches Home (CLEAR_TOP | SINGLE_TOP) while its search is open: the overlay lists that city's searches
        openSearch(home);
        waitFor(() -> home.<RecyclerView>findViewById(R.id.trending_search_list).getAdapter().getItemCount() > 1);
        Intent link = nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://home?entity_id=2&entity_type=city"))).setup().get());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, link));
        waitFor(() -> "2".equals(api.calls("get_popular_searches.json").get(api.calls("get_popular_searches.json").size() - 1).param("city_id")));
        RecyclerView inCity = home.findViewById(R.id.trending_search_list);
        waitFor(() -> { layout(inCity); return inCity.getChildCount() > 1 && texts(inCity.getChildAt(1)).startsWith("Seafood "); });
        // in an area (Old Town) a cuisine row counts the places that its tap's search finds there
        link = nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://home?entity_id=101&entity_type=subzone"))).setup().get());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, link));
        waitFor(() -> "101".equals(api.calls("get_popular_searches.json").get(api.calls("get_popular_searches.json").size() - 1).param("entity_id")));
        RecyclerView inArea = home.findViewById(R.id.trending_search_list);
        waitFor(() -> { layout(inArea); return inArea.getChildCount() > 1 && texts(inArea.getChildAt(1)).startsWith("Pizza "); });
        assertEquals("Pizza 5 places", texts(inArea.getChildAt(1)));
        // a city with no popular searches (Ogdenville) lists none, not the area's before it
        link = nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://home?entity_id=3&entity_type=city"))).setup().get());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, link));
        waitFor(() -> "3".equals(api.calls("get_popular_searches.json").get(api.calls("get_popular_searches.json").size() - 1).param("city_id")) && inArea.getAdapter().getItemCount() == 0);
    }

    /** The screen a link opens, as DeepLinkRouter starts it. */
    private static <T extends android.app.Activity> T openLink(String link, Class<T> screen) throws Exception {
        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent intent = nextStarted(router);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aSearchLinksCuisinesSortAndKeywordMakeTheSearchWhoseResultsPageOn() throws Exception {
        // the device's zone set so that it is noon there: the server labels today's hours and the card picks them on one day
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) ((2880 - System.currentTimeMillis() / 60000 % 1440) % 1440 - 720) * 60000, "Noon"));
        SearchResultsActivity activity = openLink("zomato://search?cuisine_id=5,3&sort=cost&order=desc", SearchResultsActivity.class);
        ExpandableListView list = activity.findViewById(R.id.rest_list);
        waitFor(() -> restaurants(list).size() == 20);
        ApiServer.Call first = api.calls("search.json").get(0);
        assertEquals("5,3 cost desc", first.param("cuisine_id") + " " + first.param("sort") + " " + first.param("order"));
        assertEquals("Search", ((TextView) activity.getCurrentToolBar().findViewById(com.zomato.ui.android.R.id.single_title)).getText().toString());
        assertEquals("Trattoria Sole", restaurants(list).get(0).getName());
        // the "N places" heading that stays pinned over the cards scrolling under it hides them (not drawn through)
        assertEquals(0xFF, ((android.graphics.drawable.ColorDrawable) list.getExpandableListAdapter().getGroupView(0, true, null, list).getBackground()).getAlpha());
        layout(list);
        View cuisines = null;
        for (int i = 0; cuisines == null && i < list.getChildCount(); i++) {
            cuisines = list.getChildAt(i).findViewById(R.id.estab_new_tv);
        }
        assertTrue("the first card shows its cuisines", cuisines != null && cuisines.isShown());
        assertEquals("Casual Dining - Italian", texts(cuisines));
        View card = (View) cuisines.getParent().getParent().getParent();
        assertEquals("3 bookmarks  ·  12 been here", texts((View) card.findViewById(R.id.bookmark_count_textview).getParent()));
        assertTrue(texts(card.findViewById(R.id.timings_new_tv)), texts(card.findViewById(R.id.timings_new_tv)).startsWith("Today "));
        // a tap on the card opens that restaurant's page
        card.performClick();
        assertEquals(restaurants(list).get(0).getId(), nextStarted(activity).getBundleExtra("Init").getInt("res_id"));

        // scrolling down near the end loads the page after the 20 shown
        for (int row = 1; api.calls("search.json").size() < 2 && row < list.getCount(); row++) {
            list.setSelection(row);
            layout(list);
        }
        waitFor(() -> restaurants(list).size() == 29);
        assertEquals("20", api.calls("search.json").get(1).param("start"));
        assertEquals("Taco Stand", restaurants(list).get(28).getName());
        // the list's end ("are we missing a place?") shows its picture, which it is handed as a drawable
        android.graphics.drawable.Drawable endPicture = ((android.widget.ImageView) ((ViewGroup) list.findViewById(R.id.list_nocontentview)).getChildAt(0)).getDrawable();
        assertTrue(endPicture != null && endPicture.getIntrinsicWidth() > 0);
        for (Restaurant2 restaurant : restaurants(list)) {
            assertTrue(restaurant.getName(), restaurant.getCuisines().contains("Italian") || restaurant.getCuisines().contains("Mexican"));
        }

        // a link's keyword is what is searched for
        SearchResultsActivity typedScreen = openLink("zomato://search?q=noodle", SearchResultsActivity.class);
        ExpandableListView typed = typedScreen.findViewById(R.id.rest_list);
        waitFor(() -> restaurants(typed).size() == 2);
        assertEquals("noodle", api.calls("search.json").get(2).param("q"));
        assertEquals("Lotus Garden Noodle House", restaurants(typed).get(0).getName() + " " + restaurants(typed).get(1).getName()); // Lotus Garden is known for noodle bowls
        // turning the device recreates the screen, which shows the search again
        ExpandableListView turned = Robolectric.buildActivity(SearchResultsActivity.class, typedScreen.getIntent()).setup().recreate().get().findViewById(R.id.rest_list);
        waitFor(() -> restaurants(turned).size() == 2);
        // a card shows its place's photos: Lotus Garden's strip of four ends in "+2 Photos" (its page holds six)
        ExpandableListView lotus = openLink("zomato://search?q=Lotus%20Garden", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(lotus).size() == 1);
        layout(lotus);
        View more = null;
        for (int i = 0; more == null && i < lotus.getChildCount(); i++) {
            more = lotus.getChildAt(i).findViewById(R.id.photo_text_overlay);
        }
        assertEquals("+2 Photos", more == null || !more.isShown() ? "" : texts(more));
        // Bram bookmarks Lotus Express (3 bookmarks, 12 been here) from his phone: most popular first, it reads 16 and goes above Green Bowl (15)
        java.net.HttpURLConnection marked = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "wishlist.json").openConnection();
        marked.setRequestProperty("X-Access-Token", "token-bram-12");
        marked.setDoOutput(true);
        marked.getOutputStream().write("res_id=510&action=set".getBytes());
        assertEquals(200, marked.getResponseCode());
        // a link naming a place (Riverside) searches there, not in the whole city
        ExpandableListView inPlace = openLink("zomato://search?entity_id=102&entity_type=subzone", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(inPlace).size() == 7 && "Riverside".equals(restaurants(inPlace).get(6).getLocality()));
        assertEquals("Lotus Express 4, Green Bowl 3", restaurants(inPlace).get(5).getName() + " " + restaurants(inPlace).get(5).getBookmarkCount() + ", "
                + restaurants(inPlace).get(6).getName() + " " + restaurants(inPlace).get(6).getBookmarkCount());
        // a link naming a place of another city (Harbour, Shelbyville) searches there, not in the chosen city
        ExpandableListView elsewhere = openLink("zomato://search?entity_id=201&entity_type=subzone", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(elsewhere).size() == 1 && "Harbour Grill".equals(restaurants(elsewhere).get(0).getName()));
        // a link naming several areas and zones, joined by commas as the search's own query joins them, searches with them all
        ExpandableListView areas = openLink("zomato://search?subzone_id=101,102&zone_id=3,4", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> !restaurants(areas).isEmpty());
        ApiServer.Call inAreas = api.calls("search.json").get(api.calls("search.json").size() - 1);
        assertEquals("101,102 3,4", inAreas.param("subzone_id") + " " + inAreas.param("zone_id"));
        // Ogdenville's places, which nobody has reviewed, bookmarked or been to, show their names on their cards (only the counts row hides)
        ExpandableListView unvisited = openLink("zomato://search?entity_id=3&entity_type=city", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(unvisited).size() == 2);
        layout(unvisited);
        String names = "";
        for (int i = 0; i < unvisited.getChildCount(); i++) {
            TextView name = unvisited.getChildAt(i).findViewById(R.id.restaurant_name);
            names += name != null && name.isShown() ? name.getText() + ";" : "";
            View distance = unvisited.getChildAt(i).findViewById(R.id.distance_friendly);
            assertTrue("a card with no distance shows no distance row", distance == null || !distance.isShown());
        }
        assertTrue(names, names.contains("Olive Courtyard;"));
        // the table finder's link lists the places that take bookings (in Springfield only Casa Verde), not every place
        ExpandableListView tables = openLink("zomato://tablefinder", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> !restaurants(tables).isEmpty());
        assertEquals("Casa Verde, 1", restaurants(tables).get(0).getName() + ", " + restaurants(tables).size());
        // on a 360 x 640 dp phone, scrolled down in steps of 140 px (a card comes in at the bottom before one leaves the top), the search still asks for its second page
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        ExpandableListView scrolled = openLink("zomato://search?cuisine_id=5,3&sort=cost&order=desc", SearchResultsActivity.class).findViewById(R.id.rest_list);
        waitFor(() -> restaurants(scrolled).size() == 20);
        for (int i = 0; i < 100 && scrolled.getLastVisiblePosition() < scrolled.getCount() - 1; i++) {
            scrolled.scrollListBy(140);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> restaurants(scrolled).size() == 29);
        // the server out of reach, the search's "Grant location" with location off goes to the phone's settings; turned on there, the screen back finds the place and searches again
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        SearchResultsActivity failed = openLink("zomato://search?q=noodle", SearchResultsActivity.class);
        ViewGroup none = failed.findViewById(R.id.search_no_content_view);
        waitFor(() -> none.getChildAt(4).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager locations = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        none.getChildAt(4).performClick();
        Intent prompt = shadowOf(failed).getNextStartedActivityForResult().intent;
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(failed).receiveResult(prompt, android.app.Activity.RESULT_OK, null);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(28.65);
        here.setLongitude(77.24);
        locations.simulateLocation(here);
        ExpandableListView retried = failed.findViewById(R.id.rest_list);
        waitFor(() -> restaurants(retried).size() == 2);
    }

    @Test
    public void theBrandPageListsTheChainsOutletsTwentyAtATime() throws Exception {
        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://brand/7"))).setup().get();
        org.robolectric.android.controller.ActivityController<BrandPageActivity> opening = Robolectric.buildActivity(BrandPageActivity.class, nextStarted(router)).create();
        // while the outlets are on their way, the overlay shows its spinner, not "Nothing to show here yet"
        assertEquals(View.VISIBLE, opening.get().findViewById(R.id.overlay).getVisibility());
        assertEquals(View.GONE, opening.get().findViewById(R.id.no_content_view).getVisibility());
        BrandPageActivity activity = opening.start().postCreate(null).resume().visible().get();
        RecyclerView list = activity.findViewById(R.id.parent_rv);
        waitFor(() -> items(list, RestaurantItem.class).size() == 20);
        assertEquals("7", api.calls("get_brand_page_restaurants.json").get(0).param("chain_id"));
        // the header's place reads in the brand's text colour, as its "Selected location" label above it
        assertEquals(((TextView) activity.findViewById(R.id.location_description)).getCurrentTextColor(), ((TextView) activity.findViewById(R.id.location_text)).getCurrentTextColor());
        // an outlet row shows today's hours beside its open status
        layout(list);
        // the toolbar sits right under the status bar, whose colour and gradient views share its place
        layout(activity.findViewById(R.id.dummy_container));
        assertEquals(activity.findViewById(R.id.view_toolbar_dummy).getHeight(), activity.findViewById(R.id.toolbar).getTop());
        assertEquals("Quick Bites - Pizza, Italian", ((TextView) activity.findViewById(R.id.establishment_text)).getText().toString());
        assertEquals(" \u2022 11 AM to 11 PM", ((TextView) list.findViewById(R.id.opening_hours_string)).getText().toString());

        // reaching the end of the list asks for the outlets after the 20 shown
        for (int i = 0; i < 20 && api.calls("get_brand_page_restaurants.json").size() < 2; i++) {
            list.scrollBy(0, 2000);
            layout(list);
        }
        waitFor(() -> items(list, RestaurantItem.class).size() == 25);
        assertEquals("20", api.calls("get_brand_page_restaurants.json").get(1).param("start"));
    }

    @Test
    public void aListicleShowsAndItsRatedChipNarrowsIt() throws Exception {
        ListiclesActivity activity = openLink("zomato://listicle?listicle_id=1&city_id=1", ListiclesActivity.class);
        RecyclerView list = activity.findViewById(R.id.parent_rv);
        RecyclerView chips = activity.findViewById(R.id.horizontal_filters);
        waitFor(() -> items(list, ListicleRestaurantItem.class).size() == 20);
        assertEquals("Pizza worth the trip", ((TextView) activity.findViewById(R.id.expanded_title_text)).getText().toString());
        // the description ends a line above the large title the bar draws its expanded-title margin over its bottom
        android.support.design.widget.CollapsingToolbarLayout bar = activity.findViewById(R.id.collapsing_toolbar_layout);
        TextView description = activity.findViewById(R.id.listicle_description);
        assertTrue(((View) description.getParent()).getBottom() + description.getTextSize() <= bar.getHeight() - bar.getExpandedTitleMarginBottom());
        // the end of the list asks for the restaurants after the 20 shown (the sponsored row and dividers not counted)
        for (int i = 0; i < 20 && api.calls("get_listicle_restaurants.json").size() < 2; i++) {
            list.scrollBy(0, 2000);
            layout(list);
        }
        waitFor(() -> items(list, ListicleRestaurantItem.class).size() == 27);
        assertEquals("20", api.calls("get_listicle_restaurants.json").get(1).param("start"));

        layout(chips);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("Rated 4+".equals(((TextView) chips.getChildAt(i).findViewById(R.id.filter_text)).getText().toString())) {
                chips.getChildAt(i).performClick();
            }
        }
        waitFor(() -> items(list, ListicleRestaurantItem.class).size() == 6);
        assertEquals("4", api.calls("get_listicle_restaurants.json").get(2).param("min_rating"));
        for (ListicleRestaurantItem item : items(list, ListicleRestaurantItem.class)) {
            assertTrue(item.getName(), Double.parseDouble(item.getUserRating().getAggregateRating()) >= 4);
        }
        // the sort chip's sheet reloads the list in the chosen order, keeping the chosen filter
        chips.getChildAt(0).performClick();
        ViewGroup house = activity.findViewById(R.id.bottom_sheet);
        RecyclerView sheet = house.getChildAt(house.getChildCount() - 1).findViewById(R.id.horizontal_filters);
        layout(sheet);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (texts(sheet.getChildAt(i)).contains("Cost: low to high")) {
                sheet.getChildAt(i).performClick();
            }
        }
        waitFor(() -> api.calls("get_listicle_restaurants.json").size() == 4);
        assertEquals("4 cost", api.calls("get_listicle_restaurants.json").get(3).param("min_rating") + " " + api.calls("get_listicle_restaurants.json").get(3).param("sort"));

        // Shelbyville chosen since (as a link naming it chooses it), the "see all" row lists the listicle's city's pizza places, not Shelbyville's none
        new CityTask("city", 2) { @Override protected void onStart() { } @Override protected void onFinish() { } };
        waitFor(() -> app.cityId == 2);
        waitFor(() -> items(list, com.application.zomato.activities.listicles.items.ListicleSeeAllItem.class).size() == 1); // the sorted list, cleared while it loads, is in
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 5) { RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 5); list.getAdapter().bindViewHolder(row, i); row.itemView.performClick(); }
        }
        ExpandableListView all = Robolectric.buildActivity(SearchResultsActivity.class, nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, nextStarted(activity)).setup().get())).setup().get().findViewById(R.id.rest_list);
        waitFor(() -> restaurants(all).size() == 20);
        // scrolled up, its white back arrow and title sit on the app's red bar, not on the theme's near-white app bar
        ((android.support.design.widget.AppBarLayout) activity.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals(255, bar.getContentScrim().getAlpha());
        // with the server out of reach, its header over the retry names no listicle, not the app
        api.stop();
        ListiclesActivity offline = openLink("zomato://listicle?listicle_id=1&city_id=1", ListiclesActivity.class);
        waitFor(() -> offline.findViewById(R.id.no_content_view).isShown());
        assertEquals("", String.valueOf(((android.support.design.widget.CollapsingToolbarLayout) offline.findViewById(R.id.collapsing_toolbar_layout)).getTitle()));
        api = ApiServer.start();
    }

    private static <T> List<T> items(RecyclerView list, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (Object item : ((BaseBrandAdapter) list.getAdapter()).getItemsOrEmpty()) {
                if (type.isInstance(item)) {
                    found.add(type.cast(item));
                }
            }
        }
        return found;
    }

    private static List<Restaurant2> restaurants(ExpandableListView list) {
        List<Restaurant2> found = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if (adapter.getChild(group, child) instanceof Restaurant2) {
                    found.add((Restaurant2) adapter.getChild(group, child));
                }
            }
        }
        return found;
    }

    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty() && !(((ViewGroup) view).getChildAt(i) instanceof com.zomato.ui.android.IconFonts.IconFont)) {
                    all.append(all.length() == 0 ? "" : " ").append(text);
                }
            }
        }
        return all.toString();
    }

    private static Intent nextStarted(final android.app.Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
