package com.application.zomato.main;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.login.LoginInterface;
import com.application.login.SsoUser;
import com.application.zomato.R;
import com.application.zomato.activities.AboutUs;
import com.application.zomato.activities.AddPlaceActivity;
import com.application.zomato.activities.AddedPlacesActivity;
import com.application.zomato.activities.ChooseRestaurant;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.activities.FindFriends;
import com.application.zomato.activities.ShowLeaderboard;
import com.application.zomato.activities.SignIn;
import com.application.zomato.activities.Splash;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Feed.FeedActivity;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.services.RemoteService;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.upload.reviews.WriteReview;
import com.application.zomato.utils.ZomatoObservableWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.ShellApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell's jobs from the launcher, Home and the intents their own callers build, with the API
 * stand-in answering (user 11 of data/app/users.json, city 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;
    private ZomatoApp app;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
        app = (ZomatoApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens) { // screens left open would stay upload observers for the next test
            screen.pause().stop().destroy();
        }
        api.stop();
    }

    private final List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** City 1 is the place chosen (as a link to it would choose it). */
    private void chooseCity1() throws Exception {
        new com.application.zomato.app.CityTask("city", 1) {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onFinish() {
            }
        };
        waitFor(() -> app.cityId == 1);
    }

    /** The device's position, in Old Town of city 1. */
    private void locateDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void reportPosition() {
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(28.65);
        position.setLongitude(77.24);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
    }

    @Test
    public void startOpensSignInWhichRefusesAWrongPasswordAndLandsOnHomeWithTheTabs() throws Exception {
        // the location is allowed but switched off: Splash (showing its logo) asks to turn it on;
        // as on a device, only picture files decode to bitmaps
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the launcher shows the app's own logo (the large icon of its pushes), not the system's default icon
        assertEquals(R.drawable.ic_launcher, app.getPackageManager().resolveActivity(launch, 0).getIconResource());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        final android.widget.ImageView logo = splash.findViewById(R.id.zomato_splash_name);
        waitFor(() -> logo.getDrawable() != null);
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult turnOn = asked[0];
        assertEquals(1, turnOn.requestCode);
        // the prompt opens the device's location settings, which answer nothing; back from them
        // with the location on, the prompt answers OK
        assertEquals(ZomatoApp.LocationSettingsPrompt.class.getName(), turnOn.intent.getComponent().getClassName());
        ZomatoApp.LocationSettingsPrompt prompt = Robolectric.buildActivity(ZomatoApp.LocationSettingsPrompt.class, turnOn.intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        locateDevice();
        shadowOf(prompt).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(splash).receiveResult(turnOn.intent, shadowOf(prompt).getResultCode(), null);
        idle(20);
        reportPosition();
        Intent signInIntent = started(splash, ZomatoActivity.class);
        assertEquals(1, app.cityId);

        // a membership page from a link, open while the user signs in, loads again for them
        Intent gold = nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("zomato://redwebview?url=" + Uri.encode(api.baseUrl() + "home_tab.html?tab=1&city_id=1")))).setup().get());
        Robolectric.buildActivity(com.application.zomato.red.ZRedWebView.class, gold).setup();

        // the window resized (split screen) while the server checks the password: the screen built again tells the refusal
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler login = ((java.util.Map<String, ApiServer.Handler>) routes.get(api)).get("login.json");
        java.util.concurrent.CountDownLatch resized = new java.util.concurrent.CountDownLatch(1);
        api.route("login.json", call -> resized.await(10, java.util.concurrent.TimeUnit.SECONDS) ? login.handle(call) : null);
        ActivityController<ZomatoActivity> signing = Robolectric.buildActivity(ZomatoActivity.class, signInIntent).setup();
        signIn.type(signing.get(), "ada@users.example", "wrong");
        RuntimeEnvironment.setQualifiers("+w400dp-h320dp");
        signing.recreate();
        resized.countDown();
        RuntimeEnvironment.setQualifiers("+w320dp-h470dp");
        ZomatoActivity screen = signing.get();
        final TextView error = screen.findViewById(R.id.sign_in_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, AppPreferences.getUid());
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals(Home.class.getName(), String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
        String refused = error.getText().toString();
        // she leaves for her mail to look the password up and the app's process ends there: the screen rebuilt from its saved state still tells the refusal
        android.os.Bundle saved = new android.os.Bundle();
        signing.saveInstanceState(saved);
        ActivityController<ZomatoActivity> back = Robolectric.buildActivity(ZomatoActivity.class, signInIntent).setup(saved);
        screens.add(back);
        assertTrue(back.get().findViewById(R.id.sign_in_error).isShown() && refused.contentEquals(((TextView) back.get().findViewById(R.id.sign_in_error)).getText()));
        // a server error (HTTP 500) is not told as a wrong password
        api.route("login.json", call -> { call.status = 500; return "Internal Server Error"; });
        error.setVisibility(View.GONE);
        signIn.type(screen, "ada@users.example", "ada-secret");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.length() > 0 && !refused.contentEquals(error.getText()));
        new ShellApi(api); // the stand-in answers again
        // she first taps for Bram's account, its answer slow, then signs in as herself: Bram's answer, come first, is let go
        @SuppressWarnings("unchecked") ApiServer.Handler answer = ((java.util.Map<String, ApiServer.Handler>) routes.get(api)).get("login.json");
        java.util.concurrent.CountDownLatch hers = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger logins = new java.util.concurrent.atomic.AtomicInteger();
        api.route("login.json", call -> { if (logins.incrementAndGet() == 1) { hers.await(10, java.util.concurrent.TimeUnit.SECONDS); } else { hers.countDown(); Thread.sleep(1000); } return answer.handle(call); });
        signIn.type(screen, "bram@users.example", "bram-secret");
        waitFor(() -> logins.get() == 1);

        signIn.on(screen, "ada");
        Intent homeIntent = nextStarted(screen);
        assertEquals(Home.class.getName(), homeIntent.getComponent().getClassName());
        assertEquals(11, AppPreferences.getUid());
        waitFor(() -> api.calls("red/red_config.json").size() > 0);

        // the launcher, opened again, takes the signed-in user straight to Home
        assertEquals(Home.class.getName(), nextStarted(Robolectric.buildActivity(Splash.class, launch).setup().get()).getComponent().getClassName());
        // at a next start offline, the city list fails to load before the launcher comes (as ZomatoApp.onCreate loads it):
        // the launcher says it cannot connect; the network back, the launcher opened again goes on to Home
        // (a day after the list was kept: whichever of the start's device id and city list came first, it is not read from the cache)
        com.application.zomato.app.RequestCache.cache.remove(com.zomato.network.ApiClient.getBaseUrl() + "cities.json?" + com.zomato.commons.network.params.ApiParams.getCommonParams());
        app.setCities(new ArrayList<>());
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        api.route("cities.json", call -> { call.status = 503; return ""; });
        app.loadCityDetails();
        idle(10);
        ActivityController<Splash> offline = Robolectric.buildActivity(Splash.class, launch).setup().windowFocusChanged(true);
        // among the dialogs shown (a screen left from an earlier step may show its own later, on a slow machine)
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), app.getString(R.string.error_connecting_server))));
        shadowOf(network).setActiveNetworkInfo(online);
        api.route("cities.json", call -> api.data("app/cities.json"));
        assertEquals(Home.class.getName(), nextStarted(Robolectric.buildActivity(Splash.class, launch).setup().get()).getComponent().getClassName());
        offline.pause().stop().destroy();
        Home home = Robolectric.buildActivity(Home.class, homeIntent).setup().get();
        // the status bar takes the app's dark red, as the app's screens set it back (not the library's grey)
        assertEquals(home.getResources().getColor(R.color.color_primary_dark), home.getWindow().getStatusBarColor());
        final ViewPager tabs = home.findViewById(R.id.home_web_view_fragment_viewpager);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 4);
        assertEquals("Delivery", tabs.getAdapter().getPageTitle(0).toString());
        // Pulled to refresh, the tab's page loads again and shows once loaded.
        android.webkit.WebView page = tabs.findViewWithTag(0).findViewById(R.id.home_webview);
        android.support.v4.widget.SwipeRefreshLayout pull = tabs.findViewWithTag(0).findViewById(R.id.feed_pull_to_refresh);
        ((com.application.zomato.main.homeWebview.HomeWebViewFragment) home.getSupportFragmentManager().findFragmentByTag("HOME_WEB_VIEW_FRAGMENT_TAG")).onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pull.isRefreshing());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(pull.isRefreshing());
        // a restaurant of the page, tapped, opens its page through the app's link router
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"[^\"]*/r/(\\d+)[^\"]*\"").matcher(new java.util.Scanner(
                new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(link.find() && shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group().substring(6, link.group().length() - 1)));
        final Intent[] tapped = new Intent[1]; // (Home's own screens it opens meanwhile are passed over)
        waitFor(() -> (tapped[0] = shadowOf(home).getNextStartedActivity()) != null && tapped[0].getData() != null);
        assertEquals(Integer.parseInt(link.group(1)), started(Robolectric.buildActivity(DeepLinkRouter.class, tapped[0]).setup().get(), RestaurantPage.class).getBundleExtra("Init").getInt("res_id"));
    }

    @Test
    public void pickingACityStoresItAndReloadsHome() throws Exception {
        // at the first start, a user who declines to turn the location on picks the place instead, then signs in
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Splash splash = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult turnOn = startedForResult(splash, ZomatoApp.LocationSettingsPrompt.class);
        shadowOf(splash).receiveResult(turnOn.intent, Activity.RESULT_CANCELED, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult first = startedForResult(splash, SelectCity.class);
        SelectCity firstPicker = Robolectric.buildActivity(SelectCity.class, first.intent).setup().get();
        ((EditText) firstPicker.findViewById(R.id.select_city_search)).setText("Old");
        final ExpandableListView places = firstPicker.findViewById(R.id.select_city_list);
        waitFor(() -> places.getChildCount() > 1);
        places.getChildAt(1).performClick();
        shadowOf(splash).receiveResult(first.intent, shadowOf(firstPicker).getResultCode(), shadowOf(firstPicker).getResultIntent());
        ActivityController<ZomatoActivity> start = Robolectric.buildActivity(ZomatoActivity.class, started(splash, ZomatoActivity.class)).setup();
        // she signs in on the sign-in that a link's screen, opened over it, asked for: back there, the start's sign-in goes on to Home
        signIn.as("ada");
        start.pause().stop().restart().start().resume();
        assertEquals(Home.class.getName(), nextStarted(start.get()).getComponent().getClassName());
        Home home = signIn.home("ada");
        waitFor(() -> api.calls("get_parent_categories.json").size() > 0);
        // with no position found, feedback from the drawer is still sent
        home.findViewById(R.id.feedback_text).performClick();
        FeedbackPage feedback = Robolectric.buildActivity(FeedbackPage.class, started(home, FeedbackPage.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Old Town's map is out of date");
        feedback.findViewById(R.id.feedback_button).performClick();
        waitFor(() -> ((List<?>) api.state.get(ShellApi.FEEDBACK)).size() == 1);

        assertEquals(home.getString(R.string.zicon_down_arrow), ((TextView) home.getCurrentToolBar().findViewById(R.id.dual_title_dropdown)).getText().toString()); // marked as a chooser
        home.getCurrentToolBar().findViewById(R.id.dual_title_container).performClick(); // the title, tapped
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = startedForResult(home, SelectCity.class);
        assertEquals(787, ask.requestCode);
        SelectCity picker = Robolectric.buildActivity(SelectCity.class, ask.intent).setup().get();
        ((EditText) picker.findViewById(R.id.select_city_search)).setText("River");
        final ExpandableListView list = picker.findViewById(R.id.select_city_list);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, app.cityId);
        app.loadSelectedEntity(); // as the app's next start reads the place back (ZomatoApp.onCreate)
        assertEquals("Riverside", app.getSelectedEntity().getEntityName());
        assertEquals(1, AppPreferences.getInt("city_id", 0));
        // the picked place goes with its position: a brand's link then lists its outlets nearest it
        assertEquals(28.5355, shadowOf(picker).getResultIntent().getDoubleExtra("entity_lat", 0), 1e-6);
        assertEquals(77.391, routed("zomato://brand/7").getDoubleExtra("lon", 0), 1e-6);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> "102".equals(last(api.calls("get_parent_categories.json")).param("entity_id")));
        waitFor(() -> shows(home.getCurrentToolBar(), "Riverside")); // Home's title names the picked place
        // a link naming another place, arriving at the open Home, chooses it with its position as the picker does
        // Home set its tab strip up again at each load: a tapped tab is still told once (one "home_tab_tap" event)
        ((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.home_web_view_tab_strip)).getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> api.calls("event").stream().anyMatch(call -> call.body.contains("\"home_tab_tap\"")));
        idle(20);
        assertEquals(1, api.calls("event").stream().mapToInt(call -> call.body.split("\"home_tab_tap\"", -1).length - 1).sum());
        api.route("get_parent_categories.json", call -> { call.status = 500; return ""; }); // there, the tabs fail to load at first
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, routed("zomato://home?entity_id=201&entity_type=subzone"));
        android.view.ViewGroup titles = (android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.home_web_view_tab_strip)).getChildAt(0);
        waitFor(() -> home.findViewById(R.id.no_content_view).isShown());
        int[] at = new int[2]; // the Retry panel stands in for the old tabs: a tap where "Dining out" was reaches nothing beneath
        titles.getChildAt(1).getLocationInWindow(at);
        for (int action : new int[] {0, 1}) ((View) home.findViewById(R.id.home_web_view_fragment_overlay).getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        new ShellApi(api);
        ((android.view.ViewGroup) home.findViewById(R.id.no_content_view)).getChildAt(4).performClick(); // Retry
        waitFor(() -> app.cityId == 2 && "201".equals(last(api.calls("get_parent_categories.json")).param("entity_id")));
        assertEquals(72.8347, routed("zomato://brand/7").getDoubleExtra("lon", 0), 1e-6);
        // reloaded there, Home keeps that tab's page shown, and the strip marks that tab, not the first
        waitFor(() -> String.valueOf(shadowOf((android.webkit.WebView) ((ViewPager) home.findViewById(R.id.home_web_view_fragment_viewpager)).findViewWithTag(2).findViewById(R.id.home_webview)).getLastLoadedUrl()).contains("entity_id=201"));
        idle(5);
        assertTrue(titles.getChildAt(2).isSelected() && !titles.getChildAt(0).isSelected());
        // there, Top foodies shows Harbour's city's board, where Ada (of Springfield) outscores everyone listed: no "earn 1 more point" header
        home.findViewById(R.id.top_foodies).performClick();
        ActivityController<ShowLeaderboard> board = Robolectric.buildActivity(ShowLeaderboard.class, started(home, ShowLeaderboard.class)).setup();
        screens.add(board);
        final ListView reviewers = board.get().findViewById(R.id.leaderboard_grid_item);
        waitFor(() -> reviewers.getAdapter() != null);
        assertEquals(0, reviewers.getHeaderViewsCount());
        // back on Home there (the app opened five times by now), Harbour's city's showcase opens a search that finds places
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.showcase_action1) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.showcase_action1).performClick();
        ExpandableListView found = Robolectric.buildActivity(SearchResultsActivity.class, nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, started(home, DeepLinkRouter.class)).setup().get())).setup().get().findViewById(R.id.rest_list);
        waitFor(() -> found.getExpandableListAdapter() != null && found.getExpandableListAdapter().getGroupCount() > 0 && found.getExpandableListAdapter().getChildrenCount(0) > 0);
    }

    @Test
    public void homeAsksForABookingToRateAlsoInACityThatTakesNone() throws Exception {
        Home first = signIn.home("bram"); // in Old Town; Bram's booking awaits a rating
        final TextView name = first.findViewById(R.id.username_textview);
        waitFor(() -> !first.getString(R.string.Login).contentEquals(name.getText()) && !api.calls("userdetails.json/").isEmpty());
        idle(20);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(first, routed("zomato://home?entity_id=201&entity_type=subzone"));
        waitFor(() -> app.cityId == 2); // Harbour, whose city takes no bookings
        Home next = signIn.home("bram"); // the app's next start, there
        waitFor(() -> next.getSupportFragmentManager().findFragmentByTag("RatingFragment") != null);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        Home home = signIn.home("ada");
        // a link naming a place arrives at the open Home, the city list read for it slow to come, and she meanwhile picks
        // Riverside on the title's picker: when the link's list comes at last, Home stays at her pick
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean slowList = new java.util.concurrent.atomic.AtomicBoolean(true), lateList = new java.util.concurrent.atomic.AtomicBoolean();
        api.route("cities.json", call -> { if (slowList.getAndSet(false)) { release.await(10, java.util.concurrent.TimeUnit.SECONDS); lateList.set(true); } return api.data("app/cities.json"); });
        // (a day after the list was kept, as at line 215: whichever of the start's device id and city list came first, it is not read from the cache)
        com.application.zomato.app.RequestCache.cache.remove(com.zomato.network.ApiClient.getBaseUrl() + "cities.json?" + com.zomato.commons.network.params.ApiParams.getCommonParams());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, routed("zomato://home?entity_id=201&entity_type=subzone"));
        waitFor(() -> !slowList.get());
        home.getCurrentToolBar().findViewById(R.id.dual_title_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = startedForResult(home, SelectCity.class);
        SelectCity picker = Robolectric.buildActivity(SelectCity.class, ask.intent).setup().get();
        ((EditText) picker.findViewById(R.id.select_city_search)).setText("River");
        final ExpandableListView list = picker.findViewById(R.id.select_city_list);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> shows(home.getCurrentToolBar(), "Riverside"));
        // (the link's task keeps the list it read when its answer comes: once the app holds that list, the task is done)
        java.lang.reflect.Field cities = ZomatoApp.class.getDeclaredField("cities");
        cities.setAccessible(true);
        final Object picked = cities.get(app);
        release.countDown();
        waitFor(() -> lateList.get() && cities.get(app) != picked);
        assertTrue(shows(home.getCurrentToolBar(), "Riverside") && app.cityId == 1);
        // the drawer's "More" panel closed with its own back arrow, the phone's back then closes the drawer
        android.support.v4.widget.DrawerLayout drawer = home.findViewById(R.id.homenew_root);
        drawer.openDrawer(android.view.Gravity.START, false);
        home.findViewById(R.id.more_tab).performClick();
        idle(10);
        home.findViewById(R.id.more_tab_back).performClick();
        idle(10);
        home.onBackPressed();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idle(1);
            home.getWindow().getDecorView().draw(frame); // the slide advances as the display draws it
        }
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        Object[][] items = {
                {R.id.feed, FeedActivity.class}, {R.id.top_foodies, ShowLeaderboard.class},
                {R.id.feedback_text, FeedbackPage.class}, {R.id.nearby, SearchResultsActivity.class},
                {R.id.drawer_about, AboutUs.class}, {R.id.add_a_place, AddPlaceActivity.class},
                {R.id.view_added_places, AddedPlacesActivity.class}, {R.id.find_friends, FindFriends.class}};
        Intent opened = null;
        for (Object[] item : items) {
            home.findViewById((Integer) item[0]).performClick();
            opened = started(home, (Class<?>) item[1]);
        }
        // find friends lists the city's users to follow: Ada follows Chidi
        FindFriends friends = Robolectric.buildActivity(FindFriends.class, opened).setup().get();
        final ListView suggested = friends.findViewById(R.id.find_friends_list);
        waitFor(() -> suggested.getAdapter() != null && suggested.getChildCount() == 1);
        assertEquals(13, ((com.application.zomato.model.UserData) suggested.getAdapter().getItem(0)).getId());
        android.view.ViewGroup chidi = suggested.getChildAt(0).findViewById(R.id.user_item);
        // a follow the server fails (as with no connection) leaves his row at "follow", so the tap again follows him
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler followRoute = ((java.util.Map<String, ApiServer.Handler>) routes.get(api)).get("follow.json");
        api.route("follow.json", call -> { throw new java.io.IOException("down"); });
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        waitFor(() -> !api.calls("follow.json").isEmpty());
        final int failedRowIcon = chidi.getChildCount() - 1;
        waitFor(() -> friends.getString(R.string.iconfont_follow).contentEquals(((TextView) ((android.view.ViewGroup) suggested.getChildAt(0).findViewById(R.id.user_item)).getChildAt(failedRowIcon)).getText())); // the refusal has come back and redrawn the row (later than a fixed wait on a slow machine)
        android.view.ViewGroup failedRow = suggested.getChildAt(0).findViewById(R.id.user_item);
        assertEquals(friends.getString(R.string.iconfont_follow), ((TextView) failedRow.getChildAt(failedRow.getChildCount() - 1)).getText().toString());
        api.route("follow.json", followRoute);
        chidi = failedRow;
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        final java.util.Set<?> follows = (java.util.Set<?>) api.state.get(apiserver.AppApi.FOLLOWS);
        waitFor(() -> follows.contains("11:13") && ((com.application.zomato.model.UserData) suggested.getAdapter().getItem(0)).getFollowedByBrowser()); // and the answer is back
        // a second tap unfollows him; his profile, opened from his row, follows him again: back on find friends his row reads "following"
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        waitFor(() -> !follows.contains("11:13") && !((com.application.zomato.model.UserData) suggested.getAdapter().getItem(0)).getFollowedByBrowser()); // and its answer is back
        idle(20);
        chidi.getChildAt(0).performClick();
        final com.application.zomato.user.UserPage chidiPage = Robolectric.buildActivity(com.application.zomato.user.UserPage.class, started(friends, com.application.zomato.user.UserPage.class)).setup().get();
        waitFor(() -> chidiPage.findViewById(R.id.infoview_user_name) != null && "Chidi Marlow".contentEquals(((TextView) chidiPage.findViewById(R.id.infoview_user_name)).getText()));
        chidiPage.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        waitFor(() -> follows.contains("11:13"));
        waitFor(() -> ((com.application.zomato.model.UserData) suggested.getAdapter().getItem(0)).getFollowedByBrowser()); // the server's answer has come back to find friends
        idle(20);
        android.view.ViewGroup row = suggested.getChildAt(0).findViewById(R.id.user_item);
        assertEquals(friends.getString(R.string.iconfont_following), ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        assertEquals(friends.getResources().getColor(R.color.color_green), ((TextView) row.getChildAt(row.getChildCount() - 1)).getCurrentTextColor()); // drawn as followed
        assertTrue(shows(row, "17 reviews  1 follower")); // his followers as the server counts them after her follows and unfollow, not the 0 the list opened with
        // tapped twice quickly, the first answer slow to come back: the row ends as the server has it (not "follow" while he is followed)
        java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        com.application.zomato.upload.UploadListener counter = new com.application.zomato.upload.UploadListener() {
            public void onUploadStarted(int type, int id, String extra, Object data) {
            }

            public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
                answered.addAndGet(type == 300 || type == 301 ? 1 : 0);
            }
        };
        com.application.zomato.upload.UploadManager2.addListener(counter);
        java.util.concurrent.atomic.AtomicBoolean slow = new java.util.concurrent.atomic.AtomicBoolean(true);
        api.route("follow.json", call -> { Object answer = followRoute.handle(call); if (slow.getAndSet(false)) Thread.sleep(1000); return answer; });
        row.getChildAt(row.getChildCount() - 1).performClick();
        row.getChildAt(row.getChildCount() - 1).performClick();
        waitFor(() -> answered.get() == 2);
        android.view.ViewGroup twice = suggested.getChildAt(0).findViewById(R.id.user_item);
        assertEquals(friends.getString(follows.contains("11:13") ? R.string.iconfont_following : R.string.iconfont_follow), ((TextView) twice.getChildAt(twice.getChildCount() - 1)).getText().toString());
        com.application.zomato.upload.UploadManager2.removeListener(counter);
        // the header's picture opens the signed-in user's profile once the drawer has the user
        final TextView name = home.findViewById(R.id.username_textview);
        waitFor(() -> !home.getString(R.string.Login).contentEquals(name.getText()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_added_places).getVisibility()); // Ada has added a place
        home.findViewById(R.id.roundedImageView2).performClick();
        assertEquals(11, started(home, com.application.zomato.user.UserPage.class).getIntExtra("USERID", 0));
        // Bram's follow push waits in the status bar (summed up with her unread ones); Notifications lists it and its row opens it: its notification goes too
        String push = "{\"notification\": {\"groupId\": \"g-12\", \"target\": \"zomato://u/12\", \"title\": \"New follower\", \"summary\": \"2#$name| started following you\", \"subject\": {\"id\": \"12\", \"name\": \"Bram Oduya\", \"type\": \"FOLLOW\"}, \"objects\": [{\"object\": {\"template_text\": \"Bram Oduya started following you\"}}]}}";
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(push.getBytes("UTF-8"));
        deflater.finish();
        byte[] packed = new byte[push.length() + 64];
        Robolectric.buildIntentService(com.application.zomato.push.ZomatoService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("command", "push").putExtra("length", String.valueOf(push.length()))
                .putExtra("Notification", android.util.Base64.encodeToString(packed, 0, deflater.deflate(packed), android.util.Base64.DEFAULT))).create().handleIntent();
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1));
        home.findViewById(R.id.notifications_tab).performClick();
        ListView rows = Robolectric.buildActivity(com.application.zomato.user.ShowNotification.class, started(home, com.application.zomato.user.ShowNotification.class)).setup().get().findViewById(R.id.user_simple_page_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertNull("the pushes taken away leave no notification whose tap opens an empty list", shadowOf(manager).getNotification(1));
        // she sets a picture in her profile's Edit profile (the drawer shows it), then removes it there: the drawer shows none again
        final android.widget.ImageView avatar = home.findViewById(R.id.roundedImageView2);
        avatar.performClick();
        final com.application.zomato.user.UserPage own = Robolectric.buildActivity(com.application.zomato.user.UserPage.class, started(home, com.application.zomato.user.UserPage.class)).setup().get();
        waitFor(() -> own.findViewById(R.id.infoview_user_name) != null && ((TextView) own.findViewById(R.id.infoview_user_name)).length() > 0);
        own.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        com.application.zomato.user.EditProfile edit = Robolectric.buildActivity(com.application.zomato.user.EditProfile.class, startedForResult(own, com.application.zomato.user.EditProfile.class).intent).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((View) edit.findViewById(R.id.tv_action_text).getParent()).performClick();
        java.io.File picture = java.io.File.createTempFile("avatar", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(startedForResult(edit, com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity.class).intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_IMAGEPATHS", new ArrayList<>(java.util.Collections.singletonList(picture.getPath()))));
        Robolectric.buildActivity(com.application.zomato.activities.CropPicture.class, startedForResult(edit, com.application.zomato.activities.CropPicture.class).intent).setup();
        waitFor(() -> avatar.getDrawable() != null);
        own.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final com.application.zomato.user.EditProfile again = Robolectric.buildActivity(com.application.zomato.user.EditProfile.class, startedForResult(own, com.application.zomato.user.EditProfile.class).intent).setup().get();
        ((View) again.findViewById(R.id.tv_action_text).getParent()).performClick();
        waitFor(() -> again.findViewById(R.id.bottom_delete_photo) != null);
        again.findViewById(R.id.bottom_delete_photo).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> avatar.getDrawable() == null);
    }

    @Test
    public void linksOpenARestaurantACollectionAndASearch() throws Exception {
        String[][] links = {{"zomato://r/501", RestaurantPage.class.getName()},
                {"zomato://c/1?cid=41", CollectionDetailsActivity.class.getName()},
                {"zomato://search?q=noodles", SearchResultsActivity.class.getName()}, {"zomato://feedback", FeedbackPage.class.getName()}, {"zomato://nowhere", Splash.class.getName()}};
        chooseCity1();
        for (String[] link : links) {
            assertEquals(link[0], link[1], routed(link[0]).getComponent().getClassName());
        }
        assertEquals(41, routed("zomato://c/1?cid=41").getIntExtra("id", 0)); // the link's collection, not its city
        // a push's tracking link sends the event it carries to the collector
        Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://exact_notification?payload=" + Uri.encode("{\"ename\":\"exact_tap\"}")))).setup();
        waitFor(() -> api.state.get(apiserver.CoreApi.EVENTS).toString().contains("\"payload\":{\"ename\":\"exact_tap\"}"));
        // signed out, a search's card offers ordering where the restaurant page does (Noodle House delivers)
        final ExpandableListView noodles = Robolectric.buildActivity(SearchResultsActivity.class, routed("zomato://search?q=noodle")).setup().get().findViewById(R.id.rest_list);
        waitFor(() -> { noodles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST)); noodles.layout(0, 0, 1080, noodles.getMeasuredHeight()); return shows(noodles, "Noodle House"); });
        assertTrue(shows(noodles, app.getString(R.string.order_online)));
        // a listicle's "see all" row, once its last page has loaded, opens the search it links to (in the app, as the router reads it)
        android.app.Activity listicle = Robolectric.buildActivity(com.application.zomato.activities.listicles.ListiclesActivity.class, routed("zomato://listicle?listicle_id=1&city_id=1")).setup().get();
        final android.support.v7.widget.RecyclerView rows = listicle.findViewById(R.id.parent_rv);
        final int[] seeAll = {-1};
        waitFor(() -> {
            rows.scrollBy(0, 2000);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 1080, rows.getMeasuredHeight());
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
                seeAll[0] = rows.getAdapter().getItemViewType(i) == 5 ? i : seeAll[0];
            }
            return seeAll[0] >= 0;
        });
        android.support.v7.widget.RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 5);
        rows.getAdapter().bindViewHolder(row, seeAll[0]);
        row.itemView.performClick();
        assertEquals(SearchResultsActivity.class.getName(), nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, nextStarted(listicle)).setup().get()).getComponent().getClassName());

        // an expert's story
        final com.application.zomato.activities.ExpertStoryActivity story = Robolectric.buildActivity(
                com.application.zomato.activities.ExpertStoryActivity.class, routed("zomato://se/ada-old-town")).setup().get();
        waitFor(() -> shows(story.findViewById(R.id.expert_story), "Ada Fernsby"));
        assertTrue(shows(story.findViewById(R.id.expert_story), "15 reviews and 2 photos in Old Town"));
        final com.application.zomato.activities.ExpertStoryActivity one = Robolectric.buildActivity( // her one photo there is "1 photo"
                com.application.zomato.activities.ExpertStoryActivity.class, routed("zomato://se/ada-market-square")).setup().get();
        waitFor(() -> shows(one.findViewById(R.id.expert_story), "Ada Fernsby"));
        assertTrue(shows(one.findViewById(R.id.expert_story), "3 reviews and 1 photo in Market Square"));

        // writing a review: the restaurant is picked first, then the review screen opens for it
        assertEquals(501, reviewScreenFor("lotus garden").getIntExtra("res_id", 0));

        // adding photos: the restaurant is picked first, then the photos
        ActivityController<PhotoUploadActivity> uploading = Robolectric.buildActivity(PhotoUploadActivity.class, routed("zomato://uploadphoto")).setup();
        PhotoUploadActivity upload = uploading.get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedForResult(upload, ChooseRestaurant.class);
        ActivityController<ChooseRestaurant> picker = Robolectric.buildActivity(ChooseRestaurant.class, pick.intent);
        shadowOf(picker.get()).setCallingActivity(new ComponentName(app, PhotoUploadActivity.class));
        ChooseRestaurant forPhotos = picker.setup().get();
        assertFalse("the picker speaks of the photos' place, not a review", ((EditText) forPhotos.findViewById(R.id.choose_restaurant_search)).getHint().toString().contains("review"));
        ((EditText) forPhotos.findViewById(R.id.choose_restaurant_search)).setText("casa");
        final ListView places = forPhotos.findViewById(R.id.choose_restaurant_list);
        waitFor(() -> places.getChildCount() == 1);
        places.performItemClick(places.getChildAt(0), 0, 0);
        shadowOf(upload).receiveResult(pick.intent, shadowOf(forPhotos).getResultCode(), shadowOf(forPhotos).getResultIntent());
        Intent photos = startedForResult(upload, com.application.zomato.upload.photos.AddPhotoActivity.class).intent;
        assertEquals(502, photos.getBundleExtra("BUNDLE").getInt("REST_ID"));
        // built again (turned, or reopened after Android closed it), the screen keeps the picked restaurant
        assertEquals("Casa Verde", ((TextView) uploading.recreate().get().findViewById(R.id.single_title)).getText().toString());

        // signed out, a review sent there asks for a sign-in; signed in, the review screen takes the result and goes on to post it
        ActivityController<ReviewRestaurant> writing = Robolectric.buildActivity(ReviewRestaurant.class, reviewScreenFor("noodle house")).setup();
        ((EditText) writing.get().findViewById(R.id.ReviewText)).setText("Springy noodles in a clear broth, generous greens and a kind welcome. The chilli oil is worth the trip alone; we will surely come back for a long lunch.");
        ((android.widget.RatingBar) writing.get().findViewById(R.id.reviewRatingbar)).setRating(7);
        writing.get().getCurrentToolBar().findViewById(R.id.action_text).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult askSignIn = startedForResult(writing.get(), ZomatoActivity.class);
        ZomatoActivity signingIn = Robolectric.buildActivity(ZomatoActivity.class, askSignIn.intent).setup().get();
        signIn.on(signingIn, "ada");
        shadowOf(writing.get()).receiveResult(askSignIn.intent, shadowOf(signingIn).getResultCode(), shadowOf(signingIn).getResultIntent());
        started(writing.get(), com.application.zomato.upload.TagShare.class);
        writing.pause().stop().destroy(); // ends its draft auto-save timer

        // Home's showcase (due once the app has been opened five times, as by the links above) opens a search that finds places
        Home home = signIn.home("ada");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.showcase_action1) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.showcase_action1).performClick();
        ExpandableListView found = Robolectric.buildActivity(SearchResultsActivity.class, nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, started(home, DeepLinkRouter.class)).setup().get())).setup().get().findViewById(R.id.rest_list);
        waitFor(() -> found.getExpandableListAdapter() != null && found.getExpandableListAdapter().getGroupCount() > 0 && found.getExpandableListAdapter().getChildrenCount(0) > 0);
        // the Gold chat that a link opens is the drawer's Gold chat: its country's channel, titled Gold
        org.robolectric.util.ReflectionHelpers.setField(com.freshdesk.hotline.Hotline.getInstance(app), "shownOptions", null);
        Robolectric.buildActivity(com.library.zomato.ordering.order.ZFragmentContainerActivity.class, routed("zomato://chat?service_type=red")).setup();
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(com.freshdesk.hotline.Hotline.getInstance(app), "shownOptions") != null);
        Object chat = org.robolectric.util.ReflectionHelpers.getField(com.freshdesk.hotline.Hotline.getInstance(app), "shownOptions");
        assertEquals("[red_uae] Gold", org.robolectric.util.ReflectionHelpers.getField(chat, "tags") + " " + org.robolectric.util.ReflectionHelpers.getField(chat, "title"));
    }

    /** The review screen for the restaurant picked on the screen that the write-review link opens. */
    private static Intent reviewScreenFor(String restaurant) throws Exception {
        ChooseRestaurant choose = Robolectric.buildActivity(ChooseRestaurant.class, routed("zomato://writereview")).setup().get();
        ((EditText) choose.findViewById(R.id.choose_restaurant_search)).setText(restaurant);
        final ListView found = choose.findViewById(R.id.choose_restaurant_list);
        waitFor(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        return started(choose, ReviewRestaurant.class);
    }

    /** The screen that a link opens, routed by DeepLinkRouter. */
    private static Intent routed(String link) throws Exception {
        return nextStarted(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get());
    }

    /** The screen that the item of Home's drawer opens, Home opened as the app opens it for Ada. */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) throws Exception {
        Home home = signIn.home("ada");
        home.findViewById(item).performClick();
        ActivityController<T> opened = Robolectric.buildActivity(screen, started(home, screen)).setup();
        screens.add(opened);
        return opened.get();
    }

    @Test
    public void feedbackIsPostedAndAnEmptyOneIsNot() throws Exception {
        FeedbackPage page = fromDrawer(R.id.feedback_text, FeedbackPage.class);
        EditText content = page.findViewById(R.id.feedback_content);
        assertEquals(page.getString(R.string.feedback_hint), content.getHint().toString()); // the empty box says what to write
        content.setText("   ");
        assertEquals(View.GONE, page.findViewById(R.id.feedback_button).getVisibility());
        content.setText("The search misses my street");
        page.findViewById(R.id.feedback_button).performClick();
        assertTrue(page.isFinishing());
        waitFor(() -> ((List<?>) api.state.get(ShellApi.FEEDBACK)).size() == 1);
        assertEquals("The search misses my street", api.calls("feedback.json").get(0).param("message"));

        // or a mail to the address the page shows
        TextView mail = page.findViewById(R.id.feedback_email);
        ClickableSpan[] link = ((Spanned) mail.getText()).getSpans(0, mail.length(), ClickableSpan.class);
        assertEquals(1, link.length);
        link[0].onClick(mail);
        Intent chooser = nextStarted(page);
        String[] to = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL);
        assertTrue(mail.getText().toString().endsWith(to[0]));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "ar-rEG") // a phone in Arabic (its own digits): the rows' points still show
    public void theLeaderboardListsTheCitysUsersByPointsAndTheUserFollowsOne() throws Exception {
        RuntimeEnvironment.setFontScale(1.3f); // the phone's largest common text size
        ShowLeaderboard board = fromDrawer(R.id.top_foodies, ShowLeaderboard.class);
        idle(2); // its tabs' titles read whole on one line ("Bloggers", not "Blogge" over "rs")
        android.view.ViewGroup titles = (android.view.ViewGroup) ((android.view.ViewGroup) board.findViewById(R.id.pager_title_strip_leaderboard)).getChildAt(0);
        for (int i = 0; i < titles.getChildCount(); i++) assertEquals(1, ((TextView) titles.getChildAt(i)).getLineCount());
        final ListView list = board.findViewById(R.id.leaderboard_grid_item);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount() + 1);
        assertEquals(11, ((com.application.zomato.model.UserData) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());
        View ada = list.getChildAt(list.getHeaderViewsCount()); // her level's name ends before her points start, not drawn over them
        assertTrue(ada.findViewById(R.id.leaderboard_user_foodie_rank_text).getRight() <= ada.findViewById(R.id.leaderboard_user_points).getLeft());
        assertEquals(1, ((TextView) ada.findViewById(R.id.leaderboard_user_foodie_rank_text)).getLineCount()); // whole, not "Connois" over "seur"
        // the board paints its own background (the screen removes the window's)
        assertNotNull(((android.view.ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0).getBackground());

        // Ada follows Chidi, the next on the board
        android.view.ViewGroup chidi = list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.leaderboard_user_snippet);
        int[] counts = new int[2]; // a touch on his counts line (under his name) opens his profile, as his name and picture do
        ((android.view.ViewGroup) chidi.getChildAt(1)).getChildAt(1).getLocationInWindow(counts);
        for (int action : new int[] {0, 1}) board.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, counts[0] + 5, counts[1] + 5, 0));
        assertEquals(13, started(board, com.application.zomato.user.UserPage.class).getIntExtra("USERID", 0));
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        final java.util.Set<?> follows = (java.util.Set<?>) api.state.get(apiserver.AppApi.FOLLOWS);
        waitFor(() -> ((com.application.zomato.model.UserData) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getFollowedByBrowser());
        assertTrue(follows.contains("11:13"));
        // the row shows Chidi followed; a second tap unfollows him once she confirms
        chidi = list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.leaderboard_user_snippet);
        assertEquals(board.getString(R.string.iconfont_following), ((TextView) chidi.getChildAt(chidi.getChildCount() - 1)).getText().toString());
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !follows.contains("11:13"));

        // the title opens the chooser, where Ada picks the board of whom she follows
        board.getCurrentToolBar().findViewById(R.id.dual_title_container).performClick();
        TextView shown = board.findViewById(R.id.selected_city_iconfont); // the city's board, shown now, is marked
        assertTrue(shown.getVisibility() == View.VISIBLE && shown.length() > 0);
        idle(2); // and its centred title reads in full on a small phone (the tests' 320dp screen), not cut to "Top"
        android.text.Layout chooserTitle = ((TextView) board.getCurrentToolBar().findViewById(R.id.single_title)).getLayout();
        assertEquals(board.getString(R.string.title_activity_show_foodies), chooserTitle.getText().subSequence(0, chooserTitle.getLineEnd(0)).toString());
        board.findViewById(R.id.leaderboard_network_selector).performClick();
        waitFor(() -> api.calls("leaderboard_v2.json").stream().anyMatch(call -> "1".equals(call.param("network"))));
        // or another city's board, picked from the city list once the tabs have loaded
        final android.view.ViewGroup tabs = board.findViewById(R.id.leaderboard_tabs_pager);
        waitFor(() -> java.util.stream.IntStream.range(0, tabs.getChildCount()).allMatch(i -> tabs.getChildAt(i).findViewById(
                R.id.leaderboard_nocontent).getVisibility() == View.VISIBLE || ((ListView) tabs.getChildAt(i).findViewById(R.id.leaderboard_grid_item)).getAdapter() != null));
        // it lists her and whom she follows (no one, now), not the city's users
        ListView followed = tabs.getChildAt(0).findViewById(R.id.leaderboard_grid_item);
        for (int i = followed.getHeaderViewsCount(); i < followed.getAdapter().getCount() - followed.getFooterViewsCount(); i++) {
            assertEquals(11, ((com.application.zomato.model.UserData) followed.getAdapter().getItem(i)).getId());
        }
        board.getCurrentToolBar().findViewById(R.id.dual_title_container).performClick();
        board.findViewById(R.id.leaderboard_change_city).performClick();
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("city_id", 3).putExtra("city_name", "Ogdenville"));
        waitFor(() -> api.calls("leaderboard_v2.json").stream().anyMatch(call -> "3".equals(call.param("city_id"))));
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> { // Ogdenville has no leaderboard (data/app/cities.json): the board says so, not "nothing here"
            found.clear();
            board.getWindow().getDecorView().findViewsWithText(found, board.getString(R.string.leader_not_available), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).isShown();
        });
        // in place of the tab's spinner, which the board leaves turning under its note
        View note = (View) found.get(0).getParent(), spinner = ((View) note.getParent()).findViewById(R.id.leaderboard_progress_item);
        assertTrue(spinner.isShown() && note.getBackground() != null && note.getTop() <= spinner.getTop() && note.getBottom() >= spinner.getBottom());
    }

    @Test
    public void anAddedPlaceOpensItsNewPage() throws Exception {
        // Bram has added no place yet: the drawer offers his added places once he adds one
        Home home = signIn.home("bram");
        final TextView name = home.findViewById(R.id.username_textview);
        waitFor(() -> !home.getString(R.string.Login).contentEquals(name.getText()));
        final View addedPlaces = home.findViewById(R.id.view_added_places);
        assertEquals(View.GONE, addedPlaces.getVisibility());
        // not on city 1's board, he reads the review points he still needs (170 - 50 + 1)
        home.findViewById(R.id.top_foodies).performClick();
        ActivityController<ShowLeaderboard> board = Robolectric.buildActivity(ShowLeaderboard.class, started(home, ShowLeaderboard.class)).setup();
        screens.add(board);
        waitFor(() -> { // the reviews tab's header (each tab has its own)
            ArrayList<View> found = new ArrayList<>();
            board.get().getWindow().getDecorView().findViewsWithText(found, "Earn 121 more review points to join the leaderboard", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).isShown();
        });
        // he posts a review (as his phone sends it): the board opened again counts its 10 points, as his profile counts it
        java.net.HttpURLConnection posted = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "reviews.json/520").openConnection();
        posted.setRequestProperty("X-Access-Token", "token-bram-12");
        posted.setDoOutput(true);
        posted.getOutputStream().write("review=Grilled+fish+done+right&rating=4".getBytes());
        assertEquals(200, posted.getResponseCode());
        home.findViewById(R.id.top_foodies).performClick();
        ActivityController<ShowLeaderboard> again = Robolectric.buildActivity(ShowLeaderboard.class, started(home, ShowLeaderboard.class)).setup();
        screens.add(again);
        waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            again.get().getWindow().getDecorView().findViewsWithText(found, "Earn 111 more review points to join the leaderboard", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty() && found.get(0).isShown();
        });
        home.findViewById(R.id.add_a_place).performClick();
        ActivityController<AddPlaceActivity> opened = Robolectric.buildActivity(AddPlaceActivity.class, started(home, AddPlaceActivity.class)).setup();
        screens.add(opened);
        AddPlaceActivity add = opened.get();
        // the phone turned, the screen built again shows one of the manager options chosen, "not the manager" (as it reads)
        add = opened.recreate().get();
        assertTrue(((android.widget.RadioButton) add.findViewById(R.id.rb_no_manager).findViewById(R.id.radiobutton)).isChecked());
        assertFalse(((android.widget.RadioButton) add.findViewById(R.id.rb_yes_manager).findViewById(R.id.radiobutton)).isChecked());
        ((EditText) add.findViewById(R.id.suggest_name)).setText("Bakery <Corner> & Co");
        add.findViewById(R.id.location_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("geo:28.66,77.25?q=" + Uri.encode("4 Mill Lane"))));
        add.findViewById(R.id.submit_ual).performClick();
        Intent page = started(add, RestaurantPage.class);
        assertEquals(RestaurantPage.class.getName(), page.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        java.util.Map<Integer, com.google.gson.JsonObject> restaurants =
                (java.util.Map<Integer, com.google.gson.JsonObject>) api.state.get(apiserver.RestaurantApi.RESTAURANTS);
        com.google.gson.JsonObject added = restaurants.get(page.getIntExtra("res_id", 0));
        assertEquals("Bakery <Corner> & Co", added.get("name").getAsString());
        assertEquals(28.66, added.get("latitude").getAsDouble(), 1e-6);
        assertEquals("Bakery <Corner> & Co", api.calls("suggest_restaurant_v2.json").get(0).param("restaurant_name"));
        final RestaurantPage shown = Robolectric.buildActivity(RestaurantPage.class, page).setup().get();
        waitFor(() -> "Bakery <Corner> & Co".contentEquals(((TextView) shown.findViewById(R.id.restaurant_header_name)).getText()));
        assertEquals("4 Mill Lane", ((TextView) shown.findViewById(R.id.rest_addr_entire)).getText().toString()); // the address picked for it
        assertEquals("", ((TextView) shown.findViewById(R.id.timings_label_mon)).getText().toString()); // no hours given: no week of empty days
        waitFor(() -> addedPlaces.getVisibility() == View.VISIBLE);
        // Home's tab page lists it under the name as typed, not read as markup
        final ViewPager tabs = home.findViewById(R.id.home_web_view_fragment_viewpager);
        final android.webkit.WebView[] tab = new android.webkit.WebView[1];
        waitFor(() -> tabs.findViewWithTag(0) != null && shadowOf(tab[0] = tabs.findViewWithTag(0).findViewById(R.id.home_webview)).getLastLoadedUrl() != null);
        assertTrue(android.text.Html.fromHtml(new java.util.Scanner(new java.net.URL(shadowOf(tab[0]).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next()).toString().contains("Bakery <Corner> & Co"));
    }

    @Test
    public void thePlacesTheUserAddedAreListedAndOpenTheirPage() throws Exception {
        // as on a device, only picture files decode to bitmaps
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        AddedPlacesActivity places = fromDrawer(R.id.view_added_places, AddedPlacesActivity.class);
        final android.support.v7.widget.RecyclerView list = places.findViewById(R.id.added_places_rv);
        waitFor(() -> list.findViewById(R.id.main_container) != null);
        assertTrue(shows(list, "Approved"));
        // the row shows the place's placeholder picture
        final android.widget.ImageView picture = (android.widget.ImageView) ((android.view.ViewGroup) list.findViewById(R.id.added_res)).getChildAt(0);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(1, api.calls("user_added_listings.json").size());
        list.findViewById(R.id.main_container).performClick();
        Intent page = started(places, RestaurantPage.class);
        assertEquals(503, page.getIntExtra("res_id", 0));
        assertEquals("UAL", page.getStringExtra("Source"));
    }

    @Test
    public void theFeedPagesToOlderStories() throws Exception {
        // Chidi has posted a review (as his phone sends it): his stories' rows count it, as his profile and the leaderboard do, also once followed
        java.net.HttpURLConnection posted = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "reviews.json/520").openConnection();
        posted.setRequestProperty("X-Access-Token", "token-chidi-13");
        posted.setDoOutput(true);
        posted.getOutputStream().write("review=Grilled+fish+done+right&rating=4".getBytes());
        assertEquals(200, posted.getResponseCode());
        FeedActivity feed = fromDrawer(R.id.feed, FeedActivity.class);
        idle(40);
        final ListView list = (ListView) feed.findViewById(R.id.feed_pager).findViewWithTag(0).findViewById(R.id.feed_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 10);
        // the reader flings down until the last rows show (the list's scroll callbacks, as the fragment gets them)
        com.application.zomato.main.Feed.FeedFragment2 stories =
                (com.application.zomato.main.Feed.FeedFragment2) feed.getSupportFragmentManager().findFragmentByTag("FEED");
        int total = list.getAdapter().getCount();
        stories.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        stories.onScroll(list, total - 5 - 4, 4, total);
        waitFor(() -> api.calls("citynewsfeed.json").stream().anyMatch(call -> "1".equals(call.param("before"))));
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 12);
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // the "My feed" tab lists the reader's own stories (newsfeed.json), not the suggested users shown when it fails
        ((android.view.ViewGroup) ((android.view.ViewGroup) feed.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        final ListView mine = (ListView) feed.findViewById(R.id.feed_pager).findViewWithTag(1).findViewById(R.id.feed_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > mine.getHeaderViewsCount() + mine.getFooterViewsCount()
                && shows(mine.getAdapter().getView(mine.getHeaderViewsCount(), null, mine), "Ada Fernsby"));
        android.view.ViewGroup own = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.feed_user_snippet);
        assertEquals(View.GONE, own.getChildAt(own.getChildCount() - 1).getVisibility()); // her own story offers her no follow
        // the story's restaurant name and its likes line stand off the screen's edge, as its review text does
        View story = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertTrue(((android.view.ViewGroup.MarginLayoutParams) story.findViewById(R.id.feed_restaurant_snippet).getLayoutParams()).leftMargin > 0 && story.findViewById(R.id.feed_social_snippet).getPaddingLeft() > 0);
        // the story's restaurant card shows its bookmark control (not bookmarked yet)
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_restaurant_snippet), feed.getString(R.string.iconfont_heart_empty)));
        // the newest story, a photo, shows its picture
        final android.widget.ImageView picture = (android.widget.ImageView) ((android.view.ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_review_text_snippet)).getChildAt(3);
        waitFor(() -> picture.getDrawable() != null);
        // the next, a review, shows its rating with its text
        View review = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.feed_review_text_snippet);
        assertTrue(shows(review, "Best place in the area for a late meal.") && shows(review, "3.5"));
        // the newest story (a photo) drawn into that review's row: a tap on its text opens no review
        View photoRow = list.getAdapter().getView(list.getHeaderViewsCount(), list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), list);
        ((android.view.ViewGroup) photoRow.findViewById(R.id.feed_review_text_snippet)).getChildAt(2).performClick();
        assertNull(shadowOf(feed).getNextStartedActivity());
        // the reader likes the newest story (a photo) with its heart; the stand-in counts it and the row shows it
        View likes = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_social_snippet);
        ((android.view.ViewGroup) ((android.view.ViewGroup) likes).getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> api.calls("likephoto.json").size() == 1 && shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "1 like  0 comments"));
        assertEquals(feed.getResources().getColor(R.color.color_red), ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_social_snippet)).getChildAt(1)).getChildAt(0)).getCurrentTextColor()); // its heart drawn as liked
        // the reader bookmarks the story's restaurant with the card's heart; the feed opened again shows it bookmarked, as its page does
        android.view.ViewGroup card = (android.view.ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_restaurant_snippet);
        card.getChildAt(card.getChildCount() - 1).performClick();
        waitFor(() -> !((java.util.Set<?>) api.state.get(apiserver.AppApi.BOOKMARKS)).isEmpty()); // the stand-in has stored it
        waitFor(() -> shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_restaurant_snippet), feed.getString(R.string.iconfont_heart_filled))); // this screen shows it too (a second tap takes it off)
        assertEquals(feed.getResources().getColor(R.color.color_red), ((TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_restaurant_snippet)).getChildAt(card.getChildCount() - 1)).getCurrentTextColor()); // its heart drawn as bookmarked
        ActivityController<FeedActivity> again = Robolectric.buildActivity(FeedActivity.class, feed.getIntent()).setup();
        screens.add(again);
        final ListView reopened = (ListView) again.get().findViewById(R.id.feed_pager).findViewWithTag(0).findViewById(R.id.feed_list);
        waitFor(() -> reopened.getAdapter() != null && reopened.getAdapter().getCount() > reopened.getHeaderViewsCount() + reopened.getFooterViewsCount());
        waitFor(() -> shows(reopened.getAdapter().getView(reopened.getHeaderViewsCount(), null, reopened).findViewById(R.id.feed_restaurant_snippet), feed.getString(R.string.iconfont_heart_filled)));
        // Ada has set a picture (Bram has none): Bram's story drawn in the row that showed her story shows no face of hers
        java.io.File photo = java.io.File.createTempFile("avatar", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.application.zomato.upload.UploadManager2.uploadProfilePicture(photo.getPath());
        waitFor(() -> ((java.util.Map<?, ?>) api.state.get(apiserver.UserApi.PICTURES)).containsKey("11"));
        ActivityController<FeedActivity> third = Robolectric.buildActivity(FeedActivity.class, feed.getIntent()).setup();
        screens.add(third);
        final ListView faces = (ListView) third.get().findViewById(R.id.feed_pager).findViewWithTag(0).findViewById(R.id.feed_list);
        waitFor(() -> faces.getAdapter() != null && faces.getAdapter().getCount() > faces.getHeaderViewsCount() + 2 + faces.getFooterViewsCount());
        final View[] adas = new View[1]; // drawn again until the feed's fresh answer (not a cached one) gives her picture
        waitFor(() -> ((android.widget.ImageView) ((android.view.ViewGroup) (adas[0] = faces.getAdapter().getView(faces.getHeaderViewsCount() + 2, null, faces))
                .findViewById(R.id.feed_user_snippet)).getChildAt(0)).getDrawable() != null);
        View brams = faces.getAdapter().getView(faces.getHeaderViewsCount() + 1, adas[0], faces);
        assertTrue(shows(brams, "Bram Oduya"));
        assertNull(((android.widget.ImageView) ((android.view.ViewGroup) brams.findViewById(R.id.feed_user_snippet)).getChildAt(0)).getDrawable());
        // Ada follows Chidi from his newest story: his next story down reads him followed, under his name
        android.view.ViewGroup chidi = faces.getAdapter().getView(faces.getHeaderViewsCount(), null, faces).findViewById(R.id.feed_user_snippet);
        assertTrue(shows(chidi, "18 reviews  0 followers"));
        chidi.getChildAt(chidi.getChildCount() - 1).performClick();
        waitFor(() -> ((java.util.Set<?>) api.state.get(apiserver.AppApi.FOLLOWS)).contains("11:13"));
        waitFor(() -> { android.view.ViewGroup next = faces.getAdapter().getView(faces.getHeaderViewsCount() + 3, null, faces).findViewById(R.id.feed_user_snippet);
            return shows(next, "Chidi Marlow") && next.getChildAt(next.getChildCount() - 1).isSelected(); });
        assertTrue(shows(faces.getAdapter().getView(faces.getHeaderViewsCount() + 3, null, faces).findViewById(R.id.feed_user_snippet), "18 reviews  1 follower"));
        // the feed turned sideways shows one story list: the rebuilt screen keeps the one it had, adding none over it
        FeedActivity turned = third.recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.application.zomato.main.Feed.FeedFragment2).count());
    }

    @Test
    public void uploadsNotYetSentShowInTheFeedAndASentReviewCountsTowardsTheRatingPrompt() throws Exception {
        com.application.zomato.rating.AppRatingPopup.instance = null; // the prompt's shared instance outlives other tests' screens
        java.net.HttpURLConnection gone = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "v2/delete_account").openConnection();
        gone.setRequestProperty("X-Access-Token", "token-chidi-13"); // Chidi has deleted his account (on the web)
        gone.setDoOutput(true);
        gone.getOutputStream().write("reason=moving".getBytes());
        assertEquals(200, gone.getResponseCode());
        FeedActivity feed = fromDrawer(R.id.feed, FeedActivity.class);
        idle(10);
        final ListView city = (ListView) feed.findViewById(R.id.feed_pager).findViewWithTag(0).findViewById(R.id.feed_list);
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() - city.getHeaderViewsCount() - city.getFooterViewsCount() >= 8);
        for (int i = city.getHeaderViewsCount(); i < city.getAdapter().getCount() - city.getFooterViewsCount(); i++) {
            assertFalse("the city feed lists none of his stories, as its suggested users leave him out", shows(city.getAdapter().getView(i, null, city), "Chidi Marlow"));
        }
        // two photos picked for a restaurant's page, refused by the server, wait in My feed as the reader picked them
        com.zomato.zmultipleimagelibrary.DeviceMediaStore store = com.zomato.zmultipleimagelibrary.DeviceMediaStore.install();
        store.addImage("Camera", 1);
        store.addImage("Camera", 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final RestaurantPage casa = Robolectric.buildActivity(RestaurantPage.class, routed("zomato://r/502")).setup().get();
        waitFor(() -> ((TextView) casa.findViewById(R.id.restaurant_header_name)).length() > 0);
        casa.findViewById(R.id.photoIcon).performClick();
        PhotoUploadActivity upload = Robolectric.buildActivity(PhotoUploadActivity.class, startedForResult(casa, PhotoUploadActivity.class).intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedForResult(upload, com.application.zomato.upload.photos.AddPhotoActivity.class);
        Activity gallery = Robolectric.buildActivity(com.application.zomato.upload.photos.AddPhotoActivity.class, pick.intent).setup().get();
        final android.support.v7.widget.RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        gallery.findViewById(R.id.gallery_done).performClick();
        shadowOf(upload).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        api.route("uploadphotos.json", call -> { call.status = 500; return "Internal Server Error"; });
        upload.findViewById(R.id.photo_upload_button).performClick();
        Intent sending = shadowOf(app).getNextStartedService();
        while (!com.application.zomato.upload.UploadService.class.getName().equals(sending.getComponent().getClassName())) {
            sending = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, sending).create().startCommand(0, 1);
        waitFor(() -> api.calls("uploadphotos.json").size() == 1);
        idle(10);
        ListView mine = (ListView) feed.findViewById(R.id.feed_pager).findViewWithTag(1).findViewById(R.id.feed_list);
        View row = mine.getAdapter().getView(mine.getHeaderViewsCount(), null, mine);
        assertTrue(shows(row, "Uploading 2 photos for Casa Verde")); // not "0 photos": the card counts the footer's photos
        assertEquals(View.VISIBLE, row.findViewById(R.id.retry).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_progressbar).getVisibility());

        // a review sent from the review screen (the write-review link's, for the restaurant picked
        // there) leaves the feed once sent, and counts towards the app-rating prompt
        assertTrue(WriteReview.send(Robolectric.buildActivity(ReviewRestaurant.class, reviewScreenFor("lotus garden")).setup(),
                "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        waitFor(() -> AppPreferences.getReviewUploadCount() == 1);
        // the next review, within two days, brings no prompt and is not counted
        assertTrue(WriteReview.send(Robolectric.buildActivity(ReviewRestaurant.class, reviewScreenFor("noodle house")).setup(),
                "Springy noodles in a clear broth, generous greens and a kind welcome. The chilli oil is worth the trip alone; we will surely come back for a long lunch.", 7));
        waitFor(() -> api.calls("reviews.json/506").stream().anyMatch(call -> "POST".equals(call.method)));
        idle(20);
        assertEquals(1, AppPreferences.getReviewUploadCount());
        // two days on, the next review brings the prompt: "Not really", then "Ok, sure" opens the feedback page
        AppPreferences.setAppRatingValidity(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        assertTrue(WriteReview.send(Robolectric.buildActivity(ReviewRestaurant.class, reviewScreenFor("casa")).setup(),
                "Warm bread, a careful wine list and a calm room. The risotto was rich without being heavy; the staff knew the menu and took their time with us.", 6));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.findViewById(R.id.app_rating_title).getPaddingLeft() > 0); // its question stands off the card's edge
        prompt.findViewById(R.id.app_rating_negative_button).performClick();
        prompt.findViewById(R.id.app_rating_positive_button).performClick();
        assertEquals("app_rating_manager", started(feed, FeedbackPage.class).getStringExtra("trigger_page"));
        // a review sent with the server out of reach waits in My feed too, with its failure notification; its row's delete drops both (that Retry would post it)
        Intent copper = reviewScreenFor("copper pot");
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        assertTrue(WriteReview.send(Robolectric.buildActivity(ReviewRestaurant.class, copper).setup(), "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        android.app.NotificationManager bar = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(bar).size() == 1 && shadowOf(bar).getAllNotifications().get(0).actions != null); // its Retry, once it failed
        System.setProperty("api.base.url", api.baseUrl());
        idle(10);
        mine.getAdapter().getView(mine.getHeaderViewsCount(), null, mine).findViewById(R.id.delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        assertEquals(0, shadowOf(bar).size());
        assertFalse("its OK closes the delete question", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // and its card on the bar goes too (as the card's own trash takes it), not left with a Retry that would post it
        assertFalse(com.zomato.ui.android.aerobar.AeroBarManager.getInstance().getCards().stream().anyMatch(card -> "Review upload failed".equals(card.getIdentifier())));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land") // the phone turned sideways
    public void signingOutReturnsToSignIn() throws Exception {
        Home home = signIn.home("ada");
        // her review, refused by the server, waits in the notification bar with its Retry
        api.route("reviews.json/502", call -> { call.status = 500; return "Internal Server Error"; });
        assertTrue(WriteReview.send(Robolectric.buildActivity(ReviewRestaurant.class, reviewScreenFor("casa")).setup(),
                "Warm bread, a careful wine list and a calm room. The risotto was rich without being heavy; the staff knew the menu and took their time with us.", 6));
        android.app.NotificationManager bar = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(bar).size() == 1);
        // the drawer's "More" panel scrolls down to its last item, Sign out
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.homenew_root)).openDrawer(android.view.Gravity.START, false);
        home.findViewById(R.id.more_tab).performClick();
        idle(10);
        View signOut = home.findViewById(R.id.sign_out);
        for (View panel = (View) signOut.getParent(); panel.getParent() instanceof View; panel = (View) panel.getParent()) {
            panel.scrollBy(0, panel.canScrollVertically(1) ? 10000 : 0);
        }
        idle(2);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(signOut.getGlobalVisibleRect(shown) && shown.height() == signOut.getHeight());
        // she has connected her Instagram account (connected accounts' Instagram page, its Allow link)
        android.webkit.WebView instagram = (android.webkit.WebView) ((android.view.ViewGroup) Robolectric.buildActivity(com.application.zomato.activities.InstagramConnectActivity.class).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(instagram).getWebViewClient().shouldOverrideUrlLoading(instagram, "zomato://instagram/connected?access_token=ig-11");
        signOut.performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.zcustomdialog_positive_button).performClick();

        started(home, ZomatoActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(0, AppPreferences.getUid());
        waitFor(() -> api.calls("logout.json").size() == 1);
        assertEquals("token-ada-11", api.calls("logout.json").get(0).param("access_token"));
        assertEquals("", AppPreferences.getString("access_token", "")); // no later request (a guest's, the next user's) carries her token
        assertEquals("", AppPreferences.getString("email", "")); // nor her e-mail, which RemoteService hands a bound caller
        assertEquals(0, shadowOf(bar).size()); // nor her failed review, whose Retry would post it as the next user
        // signed in again, a sign-out from the ordering home's drawer starts over too: a sign-in there (Bram) lands on a fresh Home, not on her old screens
        Home again = signIn.home("ada");
        com.library.zomato.ordering.common.OrderSDK.startOnlineOrdering(again, new android.os.Bundle(), 120);
        ActivityController<com.library.zomato.ordering.order.home.ZomatoOrderingHome> ordering = Robolectric.buildActivity(com.library.zomato.ordering.order.home.ZomatoOrderingHome.class, started(again, com.library.zomato.ordering.order.home.ZomatoOrderingHome.class)).setup();
        screens.add(ordering);
        ordering.get().logoutConfirm(null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        ZomatoActivity bram = Robolectric.buildActivity(ZomatoActivity.class, started(ordering.get(), ZomatoActivity.class)).setup().get();
        signIn.on(bram, "bram");
        started(bram, Home.class);
        ListView accounts = Robolectric.buildActivity(com.application.zomato.activities.ConnectedAccounts.class).setup().get().findViewById(R.id.user_simple_page_list);
        assertEquals("his connected accounts offer Instagram, not hers as connected", app.getString(R.string.connected_account_connect), ((TextView) accounts.getAdapter().getView(2, null, accounts).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void aBoundCallerOfTheLoginServiceGetsTheSignedInUser() throws Exception {
        signIn.as("ada");
        final SsoUser[] user = new SsoUser[1];
        RemoteService service = Robolectric.buildService(RemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class),
                service.onBind(new Intent(app, RemoteService.class)));
        app.bindService(new Intent(app, RemoteService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    user[0] = LoginInterface.LoginStub.asInterface(service).getLoginInfo();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle(10);
        assertNotNull(user[0]);
        assertEquals(11, user[0].getUid());
        assertEquals("token-ada-11", user[0].getAccessToken());
        // and only a caller signed with the app's own certificate may bind it
        String guard = app.getPackageManager().getServiceInfo(new ComponentName(app, RemoteService.class), 0).permission;
        assertEquals(android.content.pm.PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(guard, 0).protectionLevel);
    }

    @Test
    public void theWebPageScreenShowsTheUrlWithItsTitle() throws Exception {
        Intent intent = routed("zomato://webview?url=" + Uri.encode(api.baseUrl() + "home_tab.html?tab=1&city_id=1") + "&header_title=Delivery");
        ZomatoObservableWebViewActivity page = Robolectric.buildActivity(ZomatoObservableWebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.observable_webview);
        assertEquals(api.baseUrl() + "home_tab.html?tab=1&city_id=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shows(page.getWindow().getDecorView(), "Delivery"));
        // the toolbar is a bar over the page, not a cover
        assertEquals(page.getResources().getDimensionPixelSize(R.dimen.toolbar_height_restaurant), page.findViewById(R.id.zobservable_toolbar).getHeight());
        int[] bar = new int[2]; // and it sits under the status bar's views (the page is drawn under the status bar), not behind them
        page.findViewById(R.id.zobservable_toolbar).getLocationInWindow(bar);
        assertEquals(page.findViewById(R.id.view_toolbar_gradient_status_bar).getHeight(), bar[1]);
        web.scrollTo(0, 5000); // scrolled, the red bar has an opaque status-bar band above it, not the page showing through
        assertTrue(page.findViewById(R.id.view_toolbar_dummy).getAlpha() == 1f && page.findViewById(R.id.view_toolbar_dummy).getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        // and its title line sits in the middle of the bar, not at its top
        TextView title = page.findViewById(R.id.single_title);
        int lineTop = title.getTop() + title.getBaseline() - title.getLayout().getLineBaseline(0);
        assertEquals(((View) title.getParent()).getHeight() / 2f, lineTop + title.getLayout().getLineBottom(0) / 2f, 2f);
        // opened offline, its note covers the loader, which nothing hides there
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View note = Robolectric.buildActivity(ZomatoObservableWebViewActivity.class, intent).setup().get().findViewById(R.id.observable_webview_nocontentview);
        assertTrue(note.isShown() && note.getBackground() != null && note.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
    }

    // ----------------- helpers ---------------------------------------------------------------

    /** Whether a text view under the view shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ApiServer.Call last(List<ApiServer.Call> calls) {
        return calls.get(calls.size() - 1);
    }

    /** The next activity the caller asked for a result from, of the class (others it started are passed over). */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(final Activity activity, Class<?> target) throws Exception {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivityForResult();
            return next[0] != null && next[0].intent.getComponent() != null
                    && target.getName().equals(next[0].intent.getComponent().getClassName());
        });
        return next[0];
    }

    /** The next activity started of the class (others are passed over). */
    private static Intent started(final Activity activity, Class<?> target) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && target.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    private static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
