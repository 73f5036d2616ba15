package com.application.zomato.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.ConnectedAccounts;
import com.application.zomato.activities.CropPicture;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.SignIn;
import com.application.zomato.activities.TwitterWebviewActivity;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.db.CountProvider;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.UserData;
import com.application.zomato.push.ZomatoService;
import com.application.zomato.red.RedFragmentContainerActivity;
import com.application.zomato.red.RedLoaderScreenFragment;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.ZRedWebView;
import com.application.zomato.red.screens.cart.RedCartActivity;
import com.application.zomato.red.screens.search.RedSearchActivity;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.settings.account.accountDeletion.activities.DeleteAccountActivity;
import com.application.zomato.settings.account.activities.AccountSettingsActivity;
import com.application.zomato.settings.activities.SettingsActivity;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;
import com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.zomato.ui.android.EditTexts.ZEditTextTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

import apiserver.ApiServer;
import apiserver.AppApi;
import apiserver.UserApi;
import paymentgateway.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user part's jobs, each from where the app starts it (the launcher and sign-in, Home's drawer,
 * a profile, a link, a push) or from the intent its own caller builds, with the API stand-in
 * answering for the signed-in user 11 (data/app/users.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;
    private Application app;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // screens left open would stay upload observers for the next test
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (com.zomato.ui.android.aerobar.AeroCard card : com.zomato.ui.android.aerobar.AeroBarManager.getInstance().getCards()) { // nor stay on the bar of the next
            com.zomato.ui.android.aerobar.AeroBarManager.getInstance().removeCard(card);
        }
        api.stop();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** As a new user: the launcher, the device's position in city 1, the sign-in screen, then Home. */
    private Home signInFromLauncher(String user) throws Exception {
        final Home home = signIn.home(user);
        waitFor(() -> !home.getString(R.string.Login).contentEquals(((TextView) home.findViewById(R.id.username_textview)).getText()));
        return home;
    }

    /** A link handed to the app's router, as the system hands it; the screen the router opens. */
    private Intent route(String link) throws Exception {
        DeepLinkRouter router = open(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(router).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The settings as Home's drawer opens them (more, then settings), their items loaded. */
    private SettingsActivity settings() throws Exception {
        Home home = signInFromLauncher("ada");
        home.findViewById(R.id.more_tab).performClick();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, started(home, SettingsActivity.class));
        final RecyclerView menu = settings.findViewById(R.id.rv_items);
        waitFor(() -> menu.getChildCount() == 5);
        return settings;
    }

    /** The account settings as the settings' last item opens them. */
    private AccountSettingsActivity accountSettings() throws Exception {
        SettingsActivity settings = settings();
        ((RecyclerView) settings.findViewById(R.id.rv_items)).getChildAt(4).findViewById(R.id.title_label).performClick();
        return open(AccountSettingsActivity.class, started(settings, AccountSettingsActivity.class));
    }

    @Test
    public void settingsConnectAnAccountAndThePrivacySwitchReachesTheServer() throws Exception {
        SettingsActivity settings = settings();
        RecyclerView menu = settings.findViewById(R.id.rv_items);

        // connected accounts: Facebook is not connected until its flow reaches the server
        menu.getChildAt(2).findViewById(R.id.title_label).performClick();
        ConnectedAccounts accounts = open(ConnectedAccounts.class, started(settings, ConnectedAccounts.class));
        ListView tapped = accounts.findViewById(R.id.user_simple_page_list);
        assertEquals(3, tapped.getAdapter().getCount());
        assertEquals("Tap to connect", text(tapped.getAdapter().getView(0, null, tapped).findViewById(android.R.id.text2)));
        // the phone turned while the server links the account: the screen built again shows it connected
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler connect = ((Map<String, ApiServer.Handler>) routes.get(api)).get("facebook_connect.json");
        java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
        api.route("facebook_connect.json", call -> turned.await(10, java.util.concurrent.TimeUnit.SECONDS) ? connect.handle(call) : null);
        tapped.performItemClick(tapped.getAdapter().getView(0, null, tapped), 0, 0);
        ActivityController<?> connecting = screens.get(screens.size() - 1);
        RuntimeEnvironment.setQualifiers("+land");
        connecting.recreate();
        RuntimeEnvironment.setQualifiers("+port");
        final ListView rows = ((Activity) connecting.get()).findViewById(R.id.user_simple_page_list);
        assertEquals("Tap to connect", text(rows.getChildAt(0).findViewById(android.R.id.text2)));
        turned.countDown();
        waitFor(() -> "Connected".equals(text(rows.getChildAt(0).findViewById(android.R.id.text2))));
        api.route("facebook_connect.json", connect);
        assertEquals(1, api.calls("facebook_connect.json").size());
        // and her Twitter account on its connect page, whose Allow link the page's web view follows
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        WebView twitter = (WebView) ((ViewGroup) open(started((Activity) connecting.get(), TwitterWebviewActivity.class)).findViewById(android.R.id.content)).getChildAt(0);
        String allow = page(shadowOf(twitter).getLastLoadedUrl(), shadowOf(twitter).getLastAdditionalHttpHeaders()).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        shadowOf(twitter).getWebViewClient().shouldOverrideUrlLoading(twitter, allow.startsWith("zomato:") ? allow : page(api.baseUrl() + allow, null).replaceAll("(?s).*url=([^\"]*)\".*", "$1"));
        // her own profile, loaded afterwards, keeps what the app knows of the link (the rating's Facebook share on a place's page reads it too)
        final UserPage own = open(route("zomato://u/11"));
        waitFor(() -> "Ada Fernsby".equals(text(own.findViewById(R.id.infoview_user_name))));
        menu.getChildAt(2).findViewById(R.id.title_label).performClick();
        final ListView again = open(ConnectedAccounts.class, started(settings, ConnectedAccounts.class)).findViewById(R.id.user_simple_page_list);
        assertEquals("Connected", text(again.getAdapter().getView(0, null, again).findViewById(android.R.id.text2)));
        assertEquals("her Twitter link is hers on the server too", "Connected", text(again.getAdapter().getView(1, null, again).findViewById(android.R.id.text2)));

        menu.getChildAt(3).findViewById(R.id.title_label).performClick();
        final PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class, started(settings, PrivacySettingsActivity.class));
        final RecyclerView list = privacy.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() > 0);
        View submit = privacy.findViewById(R.id.submit_button);
        assertEquals(View.GONE, submit.getVisibility());

        list.getChildAt(0).findViewById(R.id.parent_layout).performClick();
        assertEquals("a changed choice offers submit", View.VISIBLE, submit.getVisibility());
        submit.performClick();

        waitFor(() -> Boolean.TRUE.equals(((Map<?, ?>) api.state.get(UserApi.HIDDEN)).get("11")));
        waitFor(privacy::isFinishing);
        // opened while the network is lost, then come back to once it returns: the list shows, not the failure panel
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        ActivityController<SettingsActivity> offline = Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup();
        screens.add(offline);
        waitFor(() -> offline.get().findViewById(R.id.no_content_container).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        offline.pause().stop().restart().start().resume();
        waitFor(() -> ((RecyclerView) offline.get().findViewById(R.id.rv_items)).getChildCount() == 5);
        assertFalse(offline.get().findViewById(R.id.no_content_container).isShown());
        // the profile row opens her profile to edit
        menu.getChildAt(0).findViewById(R.id.title_label).performClick();
        assertEquals("Ada Fernsby", ((EditText) open(EditProfile.class, started(settings, EditProfile.class)).findViewById(R.id.edit_username)).getText().toString());
        // signed out and in again, her connected accounts read her Facebook link before any profile of hers has loaded
        com.application.zomato.main.LogoutHelper.logout(settings, null);
        SettingsActivity signedInAgain = settings();
        ((RecyclerView) signedInAgain.findViewById(R.id.rv_items)).getChildAt(2).findViewById(R.id.title_label).performClick();
        final ListView relinked = open(ConnectedAccounts.class, started(signedInAgain, ConnectedAccounts.class)).findViewById(R.id.user_simple_page_list);
        waitFor(() -> "Connected".equals(text(relinked.getAdapter().getView(0, null, relinked).findViewById(android.R.id.text2))));
    }

    @Test
    public void aProfileShowsItsStatsAndReviewsItsFollowTogglesAndTheDrawerListsBookmarks() throws Exception {
        Home home = signInFromLauncher("ada");
        // a profile the server can't give offers Retry; while that reloads, the page's spinner covers the note and its Retry
        final UserPage missing = open(route("zomato://u/999"));
        final ViewGroup note = missing.findViewById(R.id.user_page_no_content_view);
        waitFor(note::isShown);
        note.getChildAt(note.getChildCount() - 1).performClick();
        final View spinner = missing.findViewById(R.id.progress_container);
        assertTrue(spinner.isShown() && spinner.getBackground() != null && ((ViewGroup) spinner.getParent()).indexOfChild(spinner) > ((ViewGroup) spinner.getParent()).indexOfChild(note));
        final UserPage page = open(route("zomato://u/12"));
        waitFor(() -> "Bram Oduya".equals(text(page.findViewById(R.id.infoview_user_name))));
        final String followers = text(page.findViewById(R.id.user_stat_count_followers));

        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final Set<?> follows = (Set<?>) api.state.get(AppApi.FOLLOWS);
        waitFor(() -> follows.contains("11:12"));
        assertEquals(page.getString(R.string.iconfont_followed),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());

        // once the page counts the new follower, a second tap asks first, then unfollows
        waitFor(() -> String.valueOf(Integer.parseInt(followers) + 1).equals(text(page.findViewById(R.id.user_stat_count_followers))));
        // the followers stat lists the new follower, whose row opens her profile
        page.findViewById(R.id.user_stat_container_followers).performClick();
        UserListsPage lists = open(UserListsPage.class, started(page, UserListsPage.class));
        final ListView people = lists.findViewById(R.id.user_simple_page_list);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        assertEquals(lists.getString(R.string.followers), text(people.getAdapter().getView(0, null, people)));
        assertTrue(shows(people.getAdapter().getView(1, null, people), "Ada Fernsby"));
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 0);
        assertEquals(11, started(lists, UserPage.class).getIntExtra("USERID", 0));
        // a return before the unfollow whose list comes last over a slow network (held 1.5 s) shows no follower gone since
        java.lang.reflect.Field listRoutes = ApiServer.class.getDeclaredField("routes");
        listRoutes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler userDetails = ((Map<String, ApiServer.Handler>) listRoutes.get(api)).get("userdetails.json/");
        java.util.concurrent.atomic.AtomicBoolean held = new java.util.concurrent.atomic.AtomicBoolean(true), back = new java.util.concurrent.atomic.AtomicBoolean();
        api.route("userdetails.json/", asked -> { Object answer = userDetails.handle(asked); if (held.getAndSet(false)) { Thread.sleep(1500); back.set(true); } return answer; });
        // (the return's own load, kept to wait for: once it is done, its answer waits on the main thread, which the idle after the wait hands it)
        final java.util.List<java.util.concurrent.Future<?>> heldLoad = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { heldLoad.add((java.util.concurrent.Future<?>) task); android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task); });
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(lists);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        waitFor(() -> !held.get());
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !follows.contains("11:12"));
        // his followers list, shown again after the unfollow, no longer lists her, as it opened afresh does not
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(lists);
        waitFor(() -> back.get() && heldLoad.get(0).isDone());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        api.route("userdetails.json/", userDetails);
        waitFor(() -> people.getAdapter().getCount() == 0);
        assertEquals(page.getString(R.string.iconfont_follow),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());

        // a like on the journey's review counts with the review's own likes (2 stored)
        final ListView journey = page.findViewById(R.id.dineline_tab_listview);
        assertTrue("the journey's first row shows below the header drawn over the list", frames(page, 1)
                && journey.getChildAt(journey.getHeaderViewsCount()).getTop() >= page.findViewById(R.id.dineline_header_and_tabs_container).getBottom());
        ((ViewGroup) ((ViewGroup) journey.getAdapter().getView(journey.getHeaderViewsCount(), null, journey).findViewById(R.id.user_dinline_social_snippet)).getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> shows(journey.getAdapter().getView(journey.getHeaderViewsCount(), null, journey), "3 likes"));

        // the header's stats open the user's level and counts
        page.findViewById(R.id.stats_container).performClick();
        UserStatsPage stats = open(UserStatsPage.class, started(page, UserStatsPage.class));
        final ListView statRows = stats.findViewById(R.id.user_simple_page_list);
        waitFor(() -> statRows.getAdapter() != null);
        assertEquals("Foodie, level 3", text(statRows.getAdapter().getView(0, null, statRows).findViewById(android.R.id.text2)));
        assertEquals("5", text(statRows.getAdapter().getView(1, null, statRows).findViewById(android.R.id.text2)));

        // the link to the user's reviews lists them, a user his text tags by her name, as his restaurant's review list has it (he tagged her on the web)
        java.net.HttpURLConnection tagged = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "editreview.json/9050").openConnection();
        tagged.setRequestProperty("X-Access-Token", "token-bram-12");
        tagged.setDoOutput(true);
        tagged.getOutputStream().write("review=Good+coffee%2C+slow+service.+With+%7B%7B11%7D%7D&rating=3".getBytes());
        assertEquals(200, tagged.getResponseCode());
        MyReviews reviews = open(route("zomato://u/12/reviews"));
        final ListView reviewRows = reviews.findViewById(R.id.reviews_list);
        waitFor(() -> reviewRows.getAdapter() != null && reviewRows.getAdapter().getCount() == 1);
        assertTrue("the tag reads her name", shows(reviewRows.getAdapter().getView(0, null, reviewRows), "Good coffee, slow service. With Ada Fernsby"));
        assertTrue("the like is kept", shows(reviewRows.getAdapter().getView(0, null, reviewRows), "3 likes"));
        // and taken back there, the row counts it there, as the answer tells
        ((ViewGroup) ((ViewGroup) reviewRows.getAdapter().getView(0, null, reviewRows).findViewById(R.id.user_dinline_social_snippet)).getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> shows(reviewRows.getAdapter().getView(0, null, reviewRows), "2 likes"));
        assertEquals(reviews.getString(R.string.Review), text(reviewRows.getAdapter().getView(0, null, reviewRows).findViewById(R.id.journey_story_action)));

        // a place bookmarked on its page is listed under the drawer's bookmarks, and opens again
        RestaurantPage restaurant = open(route("zomato://r/503"));
        final TextView name = restaurant.findViewById(R.id.restaurant_header_name);
        waitFor(() -> name.getText().length() > 0);
        restaurant.findViewById(R.id.bookmarkIcon).performClick();
        waitFor(() -> ((Set<?>) api.state.get(AppApi.BOOKMARKS)).contains("11:503"));
        // as is a place of the table-booking data, whose page is that data's
        RestaurantPage booked = open(route("zomato://r/18420"));
        waitFor(() -> ((TextView) booked.findViewById(R.id.restaurant_header_name)).getText().length() > 0);
        booked.findViewById(R.id.bookmarkIcon).performClick();
        waitFor(() -> ((Set<?>) api.state.get(AppApi.BOOKMARKS)).contains("11:18420"));
        home.findViewById(R.id.bookmarks_tab).performClick();
        UserBookmarks bookmarks = open(UserBookmarks.class, started(home, UserBookmarks.class));
        final ListView saved = bookmarks.findViewById(R.id.user_simple_page_list);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2);
        assertTrue(shows(saved.getAdapter().getView(0, null, saved), "The Copper Pot"));
        assertTrue(shows(saved.getAdapter().getView(1, null, saved), "Olive Courtyard"));
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        assertEquals(503, started(bookmarks, RestaurantPage.class).getBundleExtra("Init").getInt("res_id"));
        // one taken off on its page, the list shown again on return (Back) leaves it out, even when the list read on an
        // earlier return (before it was taken off) comes last over a slow network
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler details = ((Map<String, ApiServer.Handler>) routes.get(api)).get("userdetails.json/");
        java.util.concurrent.atomic.AtomicBoolean slow = new java.util.concurrent.atomic.AtomicBoolean(true), late = new java.util.concurrent.atomic.AtomicBoolean();
        api.route("userdetails.json/", asked -> { Object answer = details.handle(asked); if (slow.getAndSet(false)) { Thread.sleep(1500); late.set(true); } return answer; });
        // (the return's own load, kept to wait for: once it is done, its answer waits on the main thread, which the idle after the wait hands it)
        final java.util.List<java.util.concurrent.Future<?>> slowLoad = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { slowLoad.add((java.util.concurrent.Future<?>) task); android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task); });
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(bookmarks);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        waitFor(() -> !slow.get());
        booked.findViewById(R.id.bookmarkIcon).performClick();
        waitFor(() -> !((Set<?>) api.state.get(AppApi.BOOKMARKS)).contains("11:18420"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(bookmarks);
        waitFor(() -> late.get() && slowLoad.get(0).isDone());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        api.route("userdetails.json/", details);
        waitFor(() -> saved.getAdapter().getCount() == 1 && shows(saved.getAdapter().getView(0, null, saved), "The Copper Pot"));

        // marked been there on its page, the place is listed from the own profile's been-there stat
        // the app hears the answer (700: set) before the profile opens (a profile open when it comes counts the place once more)
        final boolean[] heard = {false};
        com.application.zomato.upload.UploadListener beenThereHeard = new com.application.zomato.upload.UploadListener() {
            public void onUploadStarted(int type, int id, String extra, Object data) {
            }

            public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
                heard[0] |= type == 700 && id == 503;
            }
        };
        com.application.zomato.upload.UploadManager2.addListener(beenThereHeard);
        restaurant.findViewById(R.id.beenHereIcon).performClick();
        waitFor(() -> ((Set<?>) api.state.get(AppApi.BEEN_THERE)).contains("11:503"));
        waitFor(() -> heard[0]);
        com.application.zomato.upload.UploadManager2.removeListener(beenThereHeard);
        shadowOf(Looper.getMainLooper()).idle();
        final UserPage own = open(route("zomato://u/11"));
        waitFor(() -> "Ada Fernsby".equals(text(own.findViewById(R.id.infoview_user_name))));
        // her stats count the place and her two collections
        assertEquals("1 2", text(own.findViewById(R.id.user_stat_count_beenthere)) + " " + text(own.findViewById(R.id.user_stat_count_collections)));
        assertEquals("#1 in your network", text(own.findViewById(R.id.textViewLevelText)));
        // her photos tab lists her photo
        final ListView photos = own.findViewById(R.id.photo_list);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3 && shows(photos.getAdapter().getView(2, null, photos), "Morning pastries"));
        // its add button, the camera allowed earlier, asks for storage alone (the answer's first refusal is the one explained)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        own.findViewById(R.id.dineline_add_photo).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(shadowOf(own).getLastRequestedPermission().requestedPermissions));
        assertTrue("its place's bookmark control shows the place unbookmarked", shows(photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_restaurant_snippet), own.getString(R.string.iconfont_heart_empty)));
        assertTrue("the photo names its author", shows(photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_review_text_snippet), "Ada Fernsby"));
        // headed by her rank in her city's photos leaderboard, which it opens
        waitFor(() -> "You are #1 in Springfield".equals(text(photos.getAdapter().getView(1, null, photos).findViewById(R.id.leaderboard_initiate_text))));
        photos.getAdapter().getView(1, null, photos).performClick();
        assertEquals(1, started(own, com.application.zomato.activities.ShowLeaderboard.class).getIntExtra("index", 0));
        // her journey review's comment button opens the review with the restaurant's reply
        final ListView ownJourney = own.findViewById(R.id.dineline_tab_listview);
        waitFor(() -> ownJourney.getAdapter() != null && ownJourney.getAdapter().getCount() > ownJourney.getHeaderViewsCount());
        // her review's row reused for the photo below it: a tap on the photo's date opens no review
        View reused = ownJourney.getAdapter().getView(ownJourney.getHeaderViewsCount() + 1, ownJourney.getAdapter().getView(ownJourney.getHeaderViewsCount(), null, ownJourney), ownJourney);
        assertEquals(own.getString(R.string.Photo), text(reused.findViewById(R.id.journey_story_action)));
        shadowOf(own).clearNextStartedActivities();
        ((ViewGroup) reused.findViewById(R.id.user_dinline_review_text_snippet)).getChildAt(2).performClick();
        assertEquals(null, shadowOf(own).getNextStartedActivity());
        ((ViewGroup) ((ViewGroup) ownJourney.getAdapter().getView(ownJourney.getHeaderViewsCount(), null, ownJourney).findViewById(R.id.user_dinline_social_snippet)).getChildAt(1)).getChildAt(1).performClick();
        final View review = open(started(own, com.application.zomato.review.individual.IndividualReview.class)).getWindow().getDecorView();
        waitFor(() -> shows(review, "Thank you for visiting, see you soon!"));
        own.findViewById(R.id.user_stat_container_beenthere).performClick();
        final ListView places = open(UserBeenThere.class, started(own, UserBeenThere.class)).findViewById(R.id.user_simple_page_list);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        assertTrue(shows(places.getAdapter().getView(0, null, places), "The Copper Pot"));
        // the photo row's heart bookmarks its place, and the reopened profile's row shows it bookmarked, as the place's page does
        ViewGroup snippet = photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_restaurant_snippet);
        snippet.getChildAt(snippet.getChildCount() - 1).performClick();
        waitFor(() -> ((Set<?>) api.state.get(AppApi.BOOKMARKS)).contains("11:502"));
        waitFor(() -> shows(photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_restaurant_snippet), own.getString(R.string.iconfont_heart_filled)));
        assertEquals("its heart is drawn red, as a bookmark is", own.getResources().getColor(R.color.color_red), ((TextView) ((ViewGroup) photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_restaurant_snippet)).getChildAt(snippet.getChildCount() - 1)).getCurrentTextColor());
        // its like (2 before) is counted on the same screen, as the answer tells
        ((ViewGroup) ((ViewGroup) photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_social_snippet)).getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> shows(photos.getAdapter().getView(2, null, photos).findViewById(R.id.feed_social_snippet), "3 likes"));
        waitFor(() -> String.valueOf(api.state.get(apiserver.CoreApi.EVENTS)).contains("\"ename\":\"like_photo\",\"var1\":\"user_page\",\"var2\":\"my_dineline\",\"var3\":\"1\"")); // the tap's event names the liked photo's row
        // scrolled to its end, the last photo's likes, comment and share show clear of the Add photo button over the list
        for (int i = 0; i < 50 && photos.canScrollList(1); i++) {
            photos.scrollListBy(100);
        }
        assertTrue(frames(own, 2) && photos.getChildAt(photos.getChildCount() - 1).getBottom() <= own.findViewById(R.id.dineline_add_photo).getTop());
        // a photo she uploads from a place's page leads her reopened profile's photos, which its count already adds
        com.zomato.zmultipleimagelibrary.DeviceMediaStore.install().addImage("Camera", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        restaurant.findViewById(R.id.photoIcon).performClick();
        final com.application.zomato.upload.photos.PhotoUploadActivity upload = open(com.application.zomato.upload.photos.PhotoUploadActivity.class, startedForResult(restaurant, com.application.zomato.upload.photos.PhotoUploadActivity.class).intent);
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        com.application.zomato.upload.photos.AddPhotoActivity gallery = open(com.application.zomato.upload.photos.AddPhotoActivity.class, pick.intent);
        final RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        grid.getChildAt(0).performClick();
        gallery.findViewById(R.id.gallery_done).performClick();
        shadowOf(upload).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        ((EditText) upload.findViewById(R.id.photo_upload_caption)).setText("Window seat");
        upload.findViewById(R.id.photo_upload_button).performClick();
        final int stored = ((List<?>) api.state.get(apiserver.RestaurantApi.PHOTOS)).size();
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, startedUpload()).create().startCommand(0, 1);
        waitFor(() -> ((List<?>) api.state.get(apiserver.RestaurantApi.PHOTOS)).size() > stored);
        waitFor(() -> photos.getAdapter().getCount() == 4 && shows(photos.getAdapter().getView(2, null, photos), "Window seat")); // her open profile's photos list it too, as its count does
        final UserPage again = open(route("zomato://u/11"));
        waitFor(() -> again.findViewById(R.id.photo_list) != null);
        final ListView photosAgain = again.findViewById(R.id.photo_list);
        waitFor(() -> photosAgain.getAdapter() != null && photosAgain.getAdapter().getCount() == 4
                && shows(photosAgain.getAdapter().getView(2, null, photosAgain), "The Copper Pot") && shows(photosAgain.getAdapter().getView(2, null, photosAgain), "Window seat")
                && shows(photosAgain.getAdapter().getView(3, null, photosAgain).findViewById(R.id.feed_restaurant_snippet), own.getString(R.string.iconfont_heart_filled)));

        // followed by her again, Bram reads on her profile that she follows him
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        waitFor(() -> follows.contains("11:12"));
        // she signs out from Home's drawer, and Bram signs in
        home.findViewById(R.id.sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        signIn.on(open(ZomatoActivity.class, started(home, ZomatoActivity.class)), "bram");
        final UserPage ada = open(route("zomato://u/11"));
        waitFor(() -> "Springfield / Follows you".equals(text(ada.findViewById(R.id.user_location))));
        // she posts a review (as her phone sends it): his followers list, shown again, counts it on her row, as her profile does (43)
        java.net.HttpURLConnection posted = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "reviews.json/520").openConnection();
        posted.setRequestProperty("X-Access-Token", "token-ada-11");
        posted.setDoOutput(true);
        posted.getOutputStream().write("review=Grilled+fish+done+right&rating=4".getBytes());
        assertEquals(200, posted.getResponseCode());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(lists);
        waitFor(() -> people.getAdapter().getCount() == 2 && shows(people.getAdapter().getView(1, null, people), "43 reviews"));
        waitFor(() -> ada.findViewById(R.id.photo_list) != null && ((ListView) ada.findViewById(R.id.photo_list)).getAdapter() != null && ((ListView) ada.findViewById(R.id.photo_list)).getAdapter().getCount() == 4
                && shows(((ListView) ada.findViewById(R.id.photo_list)).getAdapter().getView(2, null, ada.findViewById(R.id.photo_list)), "Window seat")); // her new photo, as she sees it
        // Chidi has no journey yet: its empty state shows its picture (decoded from a picture file, as on a device)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        final UserPage chidi = open(route("zomato://u/13"));
        waitFor(() -> {
            ListView empty = chidi.findViewById(R.id.dineline_tab_listview);
            return empty != null && empty.getFooterViewsCount() == 1 // the footer, last in the list's adapter
                    && ((android.widget.ImageView) ((ViewGroup) empty.getAdapter().getView(empty.getAdapter().getCount() - 1, null, empty)).getChildAt(0)).getDrawable().getIntrinsicWidth() > 0;
        });
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // titles measured as a phone does
    public void editProfileFromTheOwnProfileSavesANameRefusesAnEmptyOneAndSetsAPicture() throws Exception {
        Home home = signInFromLauncher("ada");
        home.findViewById(R.id.roundedImageView2).performClick();
        final UserPage page = open(UserPage.class, started(home, UserPage.class));
        waitFor(() -> "Ada Fernsby".equals(text(page.findViewById(R.id.infoview_user_name))));
        // her journey's last story, a bookmark (an action it draws nothing for), shows no empty story header
        final ListView stories = page.findViewById(R.id.dineline_tab_listview);
        waitFor(() -> stories.getCount() == 6);
        stories.setSelection(5);
        assertFalse(frames(page, 2) && stories.getChildAt(4 - stories.getFirstVisiblePosition()).findViewById(R.id.journey_story_action).isShown());
        final TextView city = page.findViewById(R.id.user_location); // her own city, which opens the editor, looks unlike another's
        assertTrue(city.isEnabled() && city.getCurrentTextColor() != city.getTextColors().getColorForState(new int[0], 0));
        // her fourth tab, Blogs, tapped: the strip, wider than the screen, scrolls its marked title into view
        final ViewGroup strip = page.findViewById(R.id.dineline_tabs);
        final View blogs = ((ViewGroup) strip.getChildAt(0)).getChildAt(3);
        assertEquals("a scrolling row of titles keeps 12dp apart, as drawn before", (int) (12 * page.getResources().getDisplayMetrics().density), frames(page, 2) ? blogs.getPaddingLeft() : -1);
        blogs.performClick();
        assertTrue(frames(page, 2) && blogs.isSelected() && blogs.getRight() <= strip.getScrollX() + strip.getWidth());
        // a review sent from a place's page while her profile is open behind: once it is posted, its uploading row leaves her journey
        RestaurantPage place = open(route("zomato://r/503"));
        waitFor(() -> ((TextView) place.findViewById(R.id.restaurant_header_name)).getText().length() > 0);
        place.findViewById(R.id.reviewIcon).performClick();
        final List<?> posted = (List<?>) api.state.get(apiserver.RestaurantApi.REVIEWS);
        final int before = posted.size();
        ActivityController<ReviewRestaurant> writing = Robolectric.buildActivity(ReviewRestaurant.class, shadowOf(place).getNextStartedActivityForResult().intent).setup();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE); // with a photo of the dish picked
        writing.get().findViewById(R.id.photoCountContainer).performClick();
        File dish = File.createTempFile("dish", ".png");
        try (FileOutputStream out = new FileOutputStream(dish)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(writing.get()).receiveResult(shadowOf(writing.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photos",
                new ArrayList<>(Arrays.asList(new com.zomato.zmultipleimagelibrary.models.Photo(1, dish.getPath(), dish.getPath(), true, false)))));
        final ListView photoTab = page.findViewById(R.id.photo_list);
        final int photosShown = photoTab.getAdapter().getCount();
        assertTrue(com.application.zomato.upload.reviews.WriteReview.send(writing,
                "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        waitFor(() -> posted.size() > before);
        waitFor(() -> photoTab.getAdapter().getCount() == photosShown + 1); // her photos tab lists the review's photo, which its title counts
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE); // as before, for the picture below
        waitFor(() -> {
            ListView journey = page.findViewById(R.id.dineline_tab_listview);
            if (journey == null || journey.getAdapter() == null) {
                return false;
            }
            for (int i = journey.getHeaderViewsCount(); i < journey.getAdapter().getCount() - journey.getFooterViewsCount(); i++) {
                Object row = journey.getAdapter().getItem(i);
                if (row == null || "".equals(((com.application.zomato.model.FeedGroup) row).getAction())) {
                    return false;
                }
            }
            return true;
        });
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, only picture files decode
        EditProfile edit = open(EditProfile.class, startedForResult(page, EditProfile.class).intent);
        final android.widget.ImageView avatar = edit.findViewById(R.id.user_snippet_image);
        waitFor(() -> avatar.getDrawable() != null); // she has no picture: the placeholder shows
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(true);
        EditText nameField = edit.findViewById(R.id.edit_username);
        assertEquals("Ada Fernsby", nameField.getText().toString());
        Map<?, ?> edits = (Map<?, ?>) api.state.get(UserApi.EDITS);

        nameField.setText("");
        edit.findViewById(R.id.action_text).performClick();
        assertEquals(edit.getString(R.string.name_cant_blank), ShadowToast.getTextOfLatestToast());
        assertFalse(edits.containsKey("11"));

        nameField.setText("Ada Fernsby-Lowe");
        edit.findViewById(R.id.edit_handle).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // types no line break into her handle
        edit.findViewById(R.id.edit_city).performClick();
        shadowOf(edit).receiveResult(startedForResult(edit, SelectCity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra("city_id", 2).putExtra("city_name", "Shelbyville"));
        edit.findViewById(R.id.action_text).performClick();
        waitFor(() -> edits.containsKey("11"));
        assertEquals("Ada Fernsby-Lowe", ((Map<?, ?>) edits.get("11")).get("name"));
        assertEquals("ada", ((Map<?, ?>) edits.get("11")).get("vanity_url"));
        assertEquals("the profile's bio is kept", "Eats out most evenings.", ((Map<?, ?>) edits.get("11")).get("bio"));
        final View success = ShadowDialog.getLatestDialog().findViewById(R.id.Success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        // then the editor closes, and the profile behind it reads the new name
        waitFor(edit::isFinishing);
        shadowOf(page).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Ada Fernsby-Lowe", text(page.findViewById(R.id.infoview_user_name)));
        assertEquals("and its title bar too", "Ada Fernsby-Lowe", text(page.getCurrentToolBar().findViewById(R.id.single_title)));

        // a new picture: the camera allowed earlier, storage is asked for alone (the answer's first refusal is the one explained),
        // then the photo picker answers with a file, which is cropped and uploaded
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((View) edit.findViewById(R.id.tv_action_text).getParent()).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult pick = startedForResult(edit, GenericPhotoFragmentHolderActivity.class);
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_IMAGEPATHS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        final CropPicture crop = open(CropPicture.class, startedForResult(edit, CropPicture.class).intent);
        waitFor(crop::isFinishing);
        assertEquals(701, shadowOf(crop).getResultCode());
        String thumb = shadowOf(crop).getResultIntent().getStringExtra("thumbUrl");
        // the user's details carry the picture from then on
        final UserData[] loaded = new UserData[1];
        new UserDetailsFetcher(new UserDetailsFetcher.UserDetailsCallback() {
            @Override
            public void onUserLoaded(UserData userData) {
                loaded[0] = userData;
            }

            @Override
            public void onLoadFailed() {
            }
        }, UserDetailsFetcher.CachePolicy.HTTP_THEN_CACHE).execute();
        waitFor(() -> loaded[0] != null);
        assertEquals(thumb, loaded[0].get_thumb_image());
        assertTrue(loaded[0].isThumbExists());
        assertEquals("Shelbyville", loaded[0].get_city());
        final UserPage again = open(route("zomato://u/11"));
        waitFor(() -> again.findViewById(R.id.infoview_user_image) != null // the header joins the page once the profile has loaded
                && ((android.widget.ImageView) again.findViewById(R.id.infoview_user_image)).getDrawable() != null);
        final ListView ranked = again.findViewById(R.id.photo_list); // her photos tab's rank line names the city she moved to
        waitFor(() -> ranked.getAdapter() != null && ranked.getAdapter().getCount() > 1 && String.valueOf(text(ranked.getAdapter().getView(1, null, ranked).findViewById(R.id.leaderboard_initiate_text))).startsWith("You are"));
        assertEquals("You are #1 in Shelbyville", text(ranked.getAdapter().getView(1, null, ranked).findViewById(R.id.leaderboard_initiate_text)));
        // her handle cleared in the editor, her profile's title sets a new one: her own city goes with it, not the city she browses (1)
        again.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        EditProfile clear = open(EditProfile.class, startedForResult(again, EditProfile.class).intent);
        ((EditText) clear.findViewById(R.id.edit_handle)).setText("");
        clear.findViewById(R.id.action_text).performClick();
        waitFor(() -> "".equals(((Map<?, ?>) edits.get("11")).get("vanity_url")));
        final UserPage bare = open(route("zomato://u/11"));
        waitFor(() -> "Ada Fernsby-Lowe".equals(text(bare.findViewById(R.id.infoview_user_name))));
        bare.findViewById(R.id.toolbar).performClick();
        android.app.Activity handle = open(startedForResult(bare, com.application.zomato.activities.SetVanityUrlActivity.class).intent);
        ((EditText) handle.findViewById(R.id.edit_handle)).setText("adaf");
        handle.findViewById(R.id.action_text).performClick();
        waitFor(() -> "adaf".equals(((Map<?, ?>) edits.get("11")).get("vanity_url")));
        assertEquals("Shelbyville", ((Map<?, ?>) edits.get("11")).get("city"));
        // she edits her review from its place's page, adding a photo: her first profile's open photos tab lists it, as on the review posted
        RestaurantPage edited = open(route("zomato://r/503"));
        waitFor(() -> edited.findViewById(R.id.reviewIcon) != null && edited.findViewById(R.id.reviewIcon).isShown());
        edited.findViewById(R.id.reviewIcon).performClick();
        ActivityController<ReviewRestaurant> editing = Robolectric.buildActivity(ReviewRestaurant.class, startedForResult(edited, ReviewRestaurant.class).intent).setup();
        screens.add(editing);
        editing.get().findViewById(R.id.photoCountContainer).performClick();
        shadowOf(editing.get()).receiveResult(shadowOf(editing.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photos",
                new ArrayList<>(Arrays.asList(new com.zomato.zmultipleimagelibrary.models.Photo(2, dish.getPath(), dish.getPath(), true, false)))));
        editing.get().getCurrentToolBar().findViewById(R.id.action_text).performClick();
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, startedUpload()).create().startCommand(0, 1);
        waitFor(() -> photoTab.getAdapter().getCount() == photosShown + 2);
        // she removes her picture in Edit profile (the picture sheet's delete, OK): her first profile's open header shows none, as a freshly opened one
        final android.widget.ImageView header = page.findViewById(R.id.infoview_user_image);
        waitFor(() -> header.getDrawable() != null);
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final EditProfile unset = open(EditProfile.class, startedForResult(page, EditProfile.class).intent);
        ((View) unset.findViewById(R.id.tv_action_text).getParent()).performClick();
        waitFor(() -> unset.findViewById(R.id.bottom_delete_photo) != null);
        unset.findViewById(R.id.bottom_delete_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> header.getDrawable() == null);
        // she renames herself from the Edit profile of the profile a link opened: her first profile beneath titles itself so, as its header and a fresh profile do
        again.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        EditProfile renamed = open(EditProfile.class, startedForResult(again, EditProfile.class).intent);
        ((EditText) renamed.findViewById(R.id.edit_username)).setText("Ada Lowe");
        renamed.findViewById(R.id.action_text).performClick();
        waitFor(() -> "Ada Lowe".equals(text(page.getCurrentToolBar().findViewById(R.id.single_title))));
    }

    @Test
    public void aDraftSavedByTheReviewScreenListsInMyDraftsAndDeletes() throws Exception {
        Home home = signInFromLauncher("ada");
        RestaurantPage page = open(route("zomato://r/502"));
        waitFor(() -> page.findViewById(R.id.reviewIcon) != null && page.findViewById(R.id.reviewIcon).isShown());
        page.findViewById(R.id.reviewIcon).performClick();
        ReviewRestaurant review = open(ReviewRestaurant.class, shadowOf(page).getNextStartedActivityForResult().intent);
        EditText box = review.findViewById(R.id.ReviewText);
        box.setText("Lovely courtyard, slow service.");
        box.setSelection(box.length());
        box.getText().append(" With @Br"); // a friend tagged from the "@" suggestions
        waitFor(() -> org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow() != null && org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
        org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        review.onBackPressed();
        waitFor(() -> CountProvider.isDraftSaved(502));
        // reopened, the draft shows the tagged friend's name, and is changed and saved again: the kept draft is replaced, not deleted
        page.findViewById(R.id.reviewIcon).performClick();
        ReviewRestaurant again = open(ReviewRestaurant.class, shadowOf(page).getNextStartedActivityForResult().intent);
        assertEquals("Lovely courtyard, slow service. With Bram Oduya", ((EditText) again.findViewById(R.id.ReviewText)).getText().toString().trim());
        ((EditText) again.findViewById(R.id.ReviewText)).setText("Lovely courtyard, quick service.");
        again.onBackPressed();
        waitFor(() -> CountProvider.isDraftSaved(502) && "Lovely courtyard, quick service.".equals(CountProvider.loadDraft(502).getText()));

        home.findViewById(R.id.review_drafts).performClick();
        final MyDrafts drafts = open(MyDrafts.class, started(home, MyDrafts.class));
        final ListView list = drafts.findViewById(R.id.my_drafts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Casa Verde", ((TextView) row.findViewById(R.id.drafts_restaurant_name)).getText().toString());
        row.findViewById(R.id.my_drafts_container).performClick();
        ReviewRestaurant opened = open(ReviewRestaurant.class, startedForResult(drafts, ReviewRestaurant.class).intent);
        assertEquals("Lovely courtyard, quick service.", ((EditText) opened.findViewById(R.id.ReviewText)).getText().toString());
        // posted from there while the server refuses the edit, the draft leaves the list as its upload starts and comes back once, not twice
        @SuppressWarnings("unchecked") final ApiServer.Handler edits = ((Map<String, ApiServer.Handler>) org.robolectric.util.ReflectionHelpers.getField(api, "routes")).get("editreview.json/"); // the server's own, for the edit below
        api.route("editreview.json/", call -> { call.status = 500; return "Internal Server Error"; });
        ((EditText) opened.findViewById(R.id.ReviewText)).setText("Lovely courtyard, quick service. The lamb was tender, the bread warm and the staff kind; we will surely come back for the terrace in the summer.");
        ((android.widget.RatingBar) opened.findViewById(R.id.reviewRatingbar)).setRating(7);
        opened.getCurrentToolBar().findViewById(R.id.action_text).performClick();
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, startedUpload()).create().startCommand(0, 1);
        waitFor(() -> CountProvider.loadDraft(502).getRatingColor() != null); // stored back by the failed upload
        assertEquals(1, list.getAdapter().getCount());
        assertFalse("with the draft back, its list no longer says there are none", drafts.findViewById(R.id.drafts_no_content_view).isShown());

        row.findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !CountProvider.isDraftSaved(502) && list.getAdapter().getCount() == 0);
        final ViewGroup none = drafts.findViewById(R.id.drafts_no_content_view);
        waitFor(() -> none.isShown() && none.getChildAt(0).getHeight() > 20); // the empty state's picture, not a dot

        // a review posted for another place (kept in the upload store until sent) is still on its way when her profile opens: once sent, the profile counts it
        RestaurantPage other = open(route("zomato://r/503"));
        waitFor(() -> other.findViewById(R.id.reviewIcon) != null && other.findViewById(R.id.reviewIcon).isShown());
        other.findViewById(R.id.reviewIcon).performClick();
        ReviewRestaurant posted = open(ReviewRestaurant.class, startedForResult(other, ReviewRestaurant.class).intent);
        ((EditText) posted.findViewById(R.id.ReviewText)).setText("Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.");
        ((android.widget.RatingBar) posted.findViewById(R.id.reviewRatingbar)).setRating(7);
        posted.getCurrentToolBar().findViewById(R.id.action_text).performClick();
        open(com.application.zomato.upload.TagShare.class, started(posted, com.application.zomato.upload.TagShare.class)).findViewById(R.id.tag_share_post).performClick();
        final UserPage own = open(route("zomato://u/11"));
        waitFor(() -> "Reviews (42)".equals(text(((ViewGroup) ((ViewGroup) own.findViewById(R.id.dineline_tabs)).getChildAt(0)).getChildAt(1))));
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, startedUpload()).create().startCommand(0, 1);
        waitFor(() -> "Reviews (43)".equals(text(((ViewGroup) ((ViewGroup) own.findViewById(R.id.dineline_tabs)).getChildAt(0)).getChildAt(1))));
        final ListView ownReviews = ((ViewGroup) own.findViewById(R.id.dineline_view_pager)).findViewWithTag(1).findViewById(R.id.reviews_list); // its open reviews tab lists it too
        waitFor(() -> ownReviews.getAdapter() != null && ownReviews.getAdapter().getCount() > ownReviews.getHeaderViewsCount() && shows(ownReviews.getAdapter().getView(ownReviews.getHeaderViewsCount(), null, ownReviews), "the lantern menu soon."));
        // and so does her profile opened again, as the server counts it
        final UserPage reopened = open(route("zomato://u/11"));
        waitFor(() -> "Reviews (43)".equals(text(((ViewGroup) ((ViewGroup) reopened.findViewById(R.id.dineline_tabs)).getChildAt(0)).getChildAt(1))));
        // whose reviews tab and journey list the new review (at The Copper Pot) first, ahead of the one she wrote before
        final ListView reviewsTab = ((ViewGroup) reopened.findViewById(R.id.dineline_view_pager)).findViewWithTag(1).findViewById(R.id.reviews_list);
        waitFor(() -> reviewsTab.getAdapter() != null && reviewsTab.getAdapter().getCount() > reviewsTab.getHeaderViewsCount() + 1
                && shows(reviewsTab.getAdapter().getView(reviewsTab.getHeaderViewsCount(), null, reviewsTab), "the lantern menu soon.")
                && shows(reviewsTab.getAdapter().getView(reviewsTab.getHeaderViewsCount(), null, reviewsTab), "The Copper Pot")
                && shows(reviewsTab.getAdapter().getView(reviewsTab.getHeaderViewsCount() + 1, null, reviewsTab), "the chilli oil is worth the trip."));
        final ListView journeyAgain = reopened.findViewById(R.id.dineline_tab_listview); // below the loader row of the refused edit, still to be sent
        waitFor(() -> journeyAgain.getAdapter() != null && journeyAgain.getAdapter().getCount() > journeyAgain.getHeaderViewsCount() + 1
                && shows(journeyAgain.getAdapter().getView(journeyAgain.getHeaderViewsCount() + 1, null, journeyAgain), "the lantern menu soon."));
        // from there she opens Edit profile, on whose bar she drops the refused edit (its card's trash): her profile beneath no longer lists its loader row
        reopened.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final ViewGroup bar = open(EditProfile.class, startedForResult(reopened, EditProfile.class).intent).findViewById(R.id.aerobar_view_pager);
        waitFor(() -> bar.getChildCount() == 2 && shows(bar.getChildAt(0), "Casa Verde"));
        bar.getChildAt(0).findViewById(R.id.icon_right_action_aerobar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> shows(journeyAgain.getAdapter().getView(journeyAgain.getHeaderViewsCount(), null, journeyAgain), "the lantern menu soon."));
        api.route("editreview.json/", edits);
        // she edits the new review from its place's page: her profile's open reviews tab shows it as edited, as the profile reopened does
        RestaurantPage place = open(route("zomato://r/503"));
        waitFor(() -> place.findViewById(R.id.reviewIcon) != null && place.findViewById(R.id.reviewIcon).isShown());
        place.findViewById(R.id.reviewIcon).performClick();
        ReviewRestaurant edit = open(ReviewRestaurant.class, startedForResult(place, ReviewRestaurant.class).intent);
        ((EditText) edit.findViewById(R.id.ReviewText)).setText("Crisp dumplings, a friendly room and kind staff. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.");
        edit.getCurrentToolBar().findViewById(R.id.action_text).performClick();
        Robolectric.buildService(com.application.zomato.upload.UploadService.class, startedUpload()).create().startCommand(0, 1);
        waitFor(() -> shows(ownReviews.getAdapter().getView(ownReviews.getHeaderViewsCount(), null, ownReviews), "a friendly room and kind staff."));
    }

    /** The next upload the app started as a service, past the other services it started. */
    private Intent startedUpload() {
        Intent upload;
        while (!com.application.zomato.upload.UploadService.class.getName().equals((upload = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
            // the services the sign-in started
        }
        return upload;
    }

    @Test
    public void changePasswordReachesTheServerWhichRefusesAWrongOldPassword() throws Exception {
        final AccountSettingsActivity account = accountSettings();
        final RecyclerView list = account.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() == 3);
        // the e-mail notice is a page added over the list: it hides the list, and back returns to it
        list.getChildAt(0).findViewById(R.id.title_label).performClick();
        idle();
        assertTrue(account.getSupportFragmentManager().findFragmentByTag("ChangeEmail").getView().getBackground() != null);
        account.onBackPressed();
        idle();
        // opened again and left there, the app's process ended: the notice rebuilt from its saved state (through a Parcel) still opens her mail from its address
        AccountSettingsActivity left = open(AccountSettingsActivity.class, account.getIntent());
        waitFor(() -> ((RecyclerView) left.findViewById(R.id.rv_items)).getChildCount() == 3);
        ((RecyclerView) left.findViewById(R.id.rv_items)).getChildAt(0).findViewById(R.id.title_label).performClick();
        idle();
        android.os.Bundle saved = new android.os.Bundle();
        screens.remove(screens.size() - 1).pause().saveInstanceState(saved).stop().destroy();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        ActivityController<AccountSettingsActivity> back = Robolectric.buildActivity(AccountSettingsActivity.class, account.getIntent()).setup(parcel.readBundle(getClass().getClassLoader()));
        parcel.recycle();
        screens.add(0, back); // closed after the test; the account screen stays the last one, which the lines below turn
        idle();
        TextView notice = ((RecyclerView) back.get().getSupportFragmentManager().findFragmentByTag("ChangeEmail").getView().findViewById(R.id.rv_items)).getChildAt(0).findViewById(R.id.tv_primary);
        for (android.text.style.ClickableSpan address : ((android.text.Spanned) notice.getText()).getSpans(0, notice.length(), android.text.style.ClickableSpan.class)) {
            address.onClick(notice);
        }
        Intent mail = shadowOf(back.get()).getNextStartedActivity();
        assertTrue("her mail opens", mail != null && Intent.ACTION_SENDTO.equals(mail.getAction()));
        list.getChildAt(1).findViewById(R.id.title_label).performClick();
        idle();
        Map<?, ?> passwords = (Map<?, ?>) api.state.get(UserApi.PASSWORDS);

        final TextView failure = submitPasswords(account, "not-my-password", "fresh-secret");
        waitFor(() -> "The old password is not correct".contentEquals(failure.getText()));
        assertTrue("the message sits on the dialog's own box, not on the page", ((View) failure.getParent()).getBackground() != null);
        assertFalse(passwords.containsKey("11"));

        submitPasswords(account, "ada-secret", "fresh-secret");
        waitFor(() -> "fresh-secret".equals(passwords.get("11")));
        // changed once more while the server fails: its dialog does not repeat the first try's "old password" refusal
        waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("ChangePassword") == null);
        list.getChildAt(1).findViewById(R.id.title_label).performClick();
        idle();
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler changing = ((Map<String, ApiServer.Handler>) routes.get(api)).get("v2/change_password");
        api.route("v2/change_password", call -> { call.status = 500; return "Internal Server Error"; });
        final TextView again = submitPasswords(account, "fresh-secret", "third-secret");
        waitFor(() -> ((View) again.getParent()).getVisibility() == View.VISIBLE); // its failure box, set as it shows (the dialog closes a second later)
        assertEquals("", again.getText().toString());
        // the three typed again, then the phone turned before the tap: the form built again keeps them, and they are sent
        api.route("v2/change_password", changing);
        ((ZEditTextTitle) account.findViewById(R.id.et_old_password)).getEditText().setText("fresh-secret");
        ((ZEditTextTitle) account.findViewById(R.id.et_new_password)).getEditText().setText("third-secret");
        ((ZEditTextTitle) account.findViewById(R.id.et_confirm_password)).getEditText().setText("third-secret");
        ActivityController<?> turned = screens.get(screens.size() - 1);
        RuntimeEnvironment.setQualifiers("+land");
        turned.recreate();
        ((Activity) turned.get()).findViewById(R.id.b_primary).performClick();
        waitFor(() -> "third-secret".equals(passwords.get("11")));
        // the Home key pressed while its success shows: the form goes once she is back (the app crashed closing it in the background)
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Success).getVisibility() == View.VISIBLE);
        turned.pause().saveInstanceState(new android.os.Bundle()).stop();
        Thread.sleep(600);
        idle();
        turned.restart().start().resume();
        waitFor(() -> ((AccountSettingsActivity) turned.get()).getSupportFragmentManager().findFragmentByTag("ChangePassword") == null);
        assertFalse(((Activity) turned.get()).isFinishing());
    }

    @Test
    public void deletingTheAccountSignsOut() throws Exception {
        AccountSettingsActivity account = accountSettings();
        // she follows Bram (as her phone sends it) before her account goes
        java.net.HttpURLConnection follow = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "follow.json").openConnection();
        follow.setRequestProperty("X-Access-Token", "token-ada-11");
        follow.setDoOutput(true);
        follow.getOutputStream().write("followed_id=12&action=follow".getBytes());
        assertEquals(200, follow.getResponseCode());
        final RecyclerView list = account.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() == 3);
        // first she hides her profile from the deletion flow's privacy page, and leaves it: opened again, it has her profile hidden, as the settings page would
        list.getChildAt(2).findViewById(R.id.title_label).performClick();
        DeleteAccountActivity first = open(DeleteAccountActivity.class, shadowOf(account).getNextStartedActivity());
        waitFor(() -> ((RecyclerView) first.findViewById(R.id.rv_items)).getChildCount() == 7);
        ((RecyclerView) first.findViewById(R.id.rv_items)).getChildAt(3).findViewById(R.id.title_label).performClick();
        idle();
        RecyclerView concerns = first.getSupportFragmentManager().findFragmentByTag("PrivacyConcerns").getView().findViewById(R.id.rv_items);
        waitFor(() -> concerns.getChildCount() > 1);
        concerns.getChildAt(1).findViewById(R.id.title_label).performClick();
        PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class, started(first, PrivacySettingsActivity.class));
        waitFor(() -> ((RecyclerView) privacy.findViewById(R.id.rv_items)).getChildCount() > 0);
        ((RecyclerView) privacy.findViewById(R.id.rv_items)).getChildAt(0).findViewById(R.id.parent_layout).performClick();
        privacy.findViewById(R.id.submit_button).performClick();
        waitFor(privacy::isFinishing);
        list.getChildAt(2).findViewById(R.id.title_label).performClick();
        final DeleteAccountActivity delete = open(DeleteAccountActivity.class, shadowOf(account).getNextStartedActivity());
        assertTrue(((com.application.zomato.model.HiddenState) delete.getIntent().getParcelableExtra("PRIVACY_PREFERENCES")).isHidden());

        final RecyclerView reasons = delete.findViewById(R.id.rv_items);
        waitFor(() -> reasons.getChildCount() == 7);
        reasons.getChildAt(2).findViewById(R.id.title_label).performClick();
        idle();
        final View finalPage = delete.getSupportFragmentManager().findFragmentByTag("FinalDelete").getView();
        waitFor(() -> finalPage.findViewById(R.id.b_primary) != null);
        assertTrue("the page added over the reasons hides them", finalPage.getBackground() != null);
        finalPage.findViewById(R.id.b_primary).performClick();

        waitFor(() -> ((Map<?, ?>) api.state.get(UserApi.DELETED)).containsKey("11"));
        waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
        Intent out = shadowOf(delete).getNextStartedActivity();
        assertEquals(ZomatoActivity.class.getName(), out.getComponent().getClassName());
        // the sign-out's own steps run on the success delay's thread while the sign-in screen opens: she is signed out once they have
        waitFor(() -> AppPreferences.getPreferences().getInt("uid", -1) == 0);
        assertEquals(0, AppPreferences.getPreferences().getInt("uid", -1));
        assertEquals("", AppPreferences.getPreferences().getString("access_token", ""));
        // signed out, the device registers again for pushes, as no user's
        waitFor(() -> ((Map<?, ?>) api.state.get(UserApi.DEVICES)).containsKey("0"));
        // a link to her profile, opened by another user once her account is gone, finds no profile, as a link to a user who never was
        signInFromLauncher("bram");
        final UserPage gone = open(route("zomato://u/11"));
        waitFor(() -> gone.findViewById(R.id.user_page_no_content_view).isShown());
        // nor do his followers, which she joined before, list or count her
        final UserPage his = open(route("zomato://u/12"));
        waitFor(() -> "Bram Oduya".equals(text(his.findViewById(R.id.infoview_user_name))));
        his.findViewById(R.id.user_stat_container_followers).performClick();
        final ListView people = open(UserListsPage.class, started(his, UserListsPage.class)).findViewById(R.id.user_simple_page_list);
        waitFor(() -> people.getAdapter() != null);
        assertEquals(0, people.getAdapter().getCount());
        assertEquals("0", text(his.findViewById(R.id.user_stat_count_followers)));
    }

    @Test
    public void theMembershipFromHomesDrawerAndItsCartPricesAPlanWhosePurchaseEndsUnpaid() throws Exception {
        PaymentGateway.reset();
        // Ada holds a membership: Home's tabs answer gives the drawer's Gold items their pages
        Home home = signInFromLauncher("ada");
        waitFor(() -> !AppPreferences.getString("saving_url", "").isEmpty());
        home.findViewById(R.id.zomato_gold).performClick();
        home.findViewById(R.id.red_visit_history).performClick();
        Intent savings = started(home, ZRedWebView.class);
        assertEquals(api.baseUrl() + "webview/red/savings", savings.getStringExtra("url"));
        assertEquals("the savings page loads the member's savings", savings.getStringExtra("url"), shadowOf(webView(open(ZRedWebView.class, savings).getWindow().getDecorView())).getLastLoadedUrl());
        home.findViewById(R.id.red_plan).performClick();
        Intent plan = started(home, RedWebView.class);
        assertEquals(api.baseUrl() + "webview/red/subscription?city_id=1", plan.getStringExtra("url"));

        // the plan page's buy link opens the cart
        RedWebView red = open(RedWebView.class, plan);
        assertEquals("the page's back control", red.getString(R.string.zicon_android_back_icon), text(red.findViewById(R.id.back_icon)));
        webView(red.getWindow().getDecorView()).scrollTo(0, 5000); // scrolled, the red bar shows under the white arrow
        assertEquals(0xffd32f2f, ((android.graphics.drawable.ColorDrawable) red.findViewById(R.id.actionbar_background).getBackground()).getColor());
        assertTrue(red.findViewById(R.id.actionbar_background).getAlpha() == 1 && ((TextView) red.findViewById(R.id.back_icon)).getCurrentTextColor() == 0xffffffff);
        assertEquals("a bar over the page, not the page drawn red", red.findViewById(R.id.red_toolbar).getBottom(), red.findViewById(R.id.actionbar_background).getBottom());
        // the page failing to load: its note covers the loader, which is left turning there, and sits clear of the status bar
        RedWebView failed = open(RedWebView.class, plan);
        WebView failedWeb = webView(failed.getWindow().getDecorView());
        shadowOf(failedWeb).getWebViewClient().onReceivedError(failedWeb, -2, "net::ERR_INTERNET_DISCONNECTED", plan.getStringExtra("url"));
        idle();
        View overlay = failed.findViewById(R.id.overlay_container), note = failed.findViewById(R.id.no_content_view);
        ViewGroup layers = (ViewGroup) overlay.getParent();
        assertTrue(failed.findViewById(R.id.red_progress_loader).isShown() && note.isShown() && overlay.getBackground() != null
                && layers.indexOfChild(overlay) > layers.indexOfChild(failed.findViewById(R.id.red_progress_loader)) && note.getTop() > 2 * com.zomato.ui.android.util.UiUtils.getStatusBarHeight(failed));
        WebView web = webView(red.getWindow().getDecorView());
        assertEquals("the plan page loads its address", plan.getStringExtra("url") + "&app_version=195", shadowOf(web).getLastLoadedUrl());
        // a buy link for a plan the server doesn't have: the cart shows its failure state, not an empty form
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zomato.com/webview/red/subscription?action=show_payment&plan_id=9&plan_amount=499");
        final View unknownPlan = open(RedCartActivity.class, started(red, RedCartActivity.class)).findViewById(R.id.red_cart_overlay);
        waitFor(() -> unknownPlan.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        assertTrue(unknownPlan.findViewById(R.id.no_content_view).isShown());
        idle();
        assertTrue("the failure note sits clear of the status bar the cart lies under", unknownPlan.findViewById(R.id.no_content_view).getTop() > 2 * com.zomato.ui.android.util.UiUtils.getStatusBarHeight(unknownPlan.getContext()));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zomato.com/webview/red/subscription?action=show_payment&plan_id=1&plan_amount=499");
        final RedCartActivity cart = open(RedCartActivity.class, started(red, RedCartActivity.class));
        waitFor(() -> "ada@users.example".equals(text(cart.findViewById(R.id.red_cart_email_with_icon).findViewById(R.id.item_edittext))));
        View cartTitle = ((ViewGroup) cart.findViewById(R.id.cart_toolbar_container)).getChildAt(2), back = cart.getCurrentToolBar().getLeftIcon();
        assertTrue("the cart's title sits in the bar beside its back arrow, not in the status bar", cartTitle.getTop() >= com.zomato.ui.android.util.UiUtils.getStatusBarHeight(cart) && cartTitle.getLeft() >= ((View) back.getParent()).getRight());
        RuntimeEnvironment.setQualifiers("+land"); // held sideways the cart scrolls: its status band fades in red with the bar
        RedCartActivity sideways = open(RedCartActivity.class, cart.getIntent());
        View band = ((ViewGroup) sideways.findViewById(R.id.cart_toolbar_container)).getChildAt(1);
        float bandAtOpen = band.getAlpha();
        sideways.findViewById(R.id.cart_scrollview).scrollTo(0, 5000);
        assertTrue(bandAtOpen == 0 && band.getAlpha() == 1 && ((android.graphics.drawable.ColorDrawable) band.getBackground()).getColor() == 0xffd32f2f);
        RuntimeEnvironment.setQualifiers("+port");
        // the keyboard's enter key in the e-mail field types no line break that would spoil the address
        cart.findViewById(R.id.red_cart_email_with_icon).findViewById(R.id.item_edittext).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        cart.findViewById(R.id.red_cart_button).performClick();

        final RedFragmentContainerActivity payment = open(RedFragmentContainerActivity.class, startedForResult(cart, RedFragmentContainerActivity.class).intent);
        final ViewGroup bill = payment.findViewById(R.id.extra_costs_container);
        waitFor(() -> bill.getChildCount() == 3);
        assertTrue(text(bill.getChildAt(2).findViewById(R.id.cost)).endsWith("588.82"));
        // a promo code goes to the cart, whose refusal the screen shows
        ((EditText) payment.findViewById(R.id.promo_text)).setText("GOLD10");
        payment.findViewById(R.id.apply_promo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "The promo code GOLD10 is not valid for this plan.".equals(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message))));

        payment.findViewById(R.id.place_order_button).performClick();
        payment.getFragmentManager().executePendingTransactions();
        assertTrue("the membership's own loader", payment.getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment") instanceof RedLoaderScreenFragment);
        waitFor(() -> !PaymentGateway.answers().isEmpty()
                && payment.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        // once the loader is gone the screen shows its title bar's own title again: not the app's name beside "Payments"
        waitFor(() -> (payment.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);
        assertEquals("", String.valueOf(payment.getSupportActionBar().getTitle()));
        // the purchase was asked for the plan's price, and the gateway stand-in left it unpaid
        Map<?, ?> purchases = (Map<?, ?>) api.state.get(UserApi.PURCHASES);
        assertEquals("499.0", ((Map<?, ?>) purchases.get("red-11-1")).get("amount"));
        assertEquals(Boolean.FALSE, PaymentGateway.answers().get("red-11-1"));
        for (Intent next; (next = shadowOf(payment).getNextStartedActivity()) != null; ) {
            assertFalse("no success page", ZRedWebView.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // glyphs measured as a phone does
    public void partnerSearchFromALinkListsTheCitysPartnersAsMembersAndFiltersThem() throws Exception {
        signInFromLauncher("ada");
        final RedSearchActivity search = open(route("zomato://red_search?page=deeplink"));
        final RecyclerView list = search.findViewById(R.id.red_search_rv);
        // the city's five partners, under the names their restaurant pages have, none dimmed as a non-member
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // nearest first, the default sort (Distance), from where the device is (28.65, 77.24): 2.9, 4.1 and 5 km
        assertEquals(Arrays.asList("Trattoria Sole", "Casa Verde", "Lotus Garden"), names(list).subList(0, 3));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1f, ((ViewGroup) list.getChildAt(i)).getChildAt(0).getAlpha(), 0f);
        }
        assertEquals("Lotus Garden's rating, as its page has it", "Good", text(list.getChildAt(2).findViewById(R.id.red_rating_view)));
        assertEquals("and its cost for two", "$ 40 for two", text(list.getChildAt(2).findViewById(R.id.tv_cft)));
        assertTrue("and its type before its cuisines", text(list.getChildAt(2).findViewById(R.id.tv_establishment_type)).startsWith("Casual Dining - "));
        TextView visits = list.getChildAt(0).findViewById(R.id.tv_visits_text);
        assertTrue("the visits text is not cut", visits.getWidth() >= visits.getPaint().measureText(visits.getText().toString()));
        View number = list.getChildAt(0).findViewById(R.id.tv_visits_number), ring = list.getChildAt(0).findViewById(R.id.icon_visit_tick);
        assertEquals("the visits left sit in the middle of their ring", ring.getLeft() + ring.getRight(), number.getLeft() + number.getRight(), 1);
        assertTrue("the chat button is a button over the list, not a bare label", search.findViewById(R.id.chat_fab).getBackground() != null);
        list.getChildAt(0).performClick(); // a partner's row opens its page
        assertEquals(504, started(search, RestaurantPage.class).getBundleExtra("Init").getInt("res_id"));

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("green");
        assertTrue("the search bar's spinner turns while the suggestions load", search.findViewById(R.id.search_progress_bar).isShown());
        waitFor(() -> names(list).equals(Arrays.asList("Green Bowl")) && !search.findViewById(R.id.search_progress_bar).isShown());
        assertEquals("the bar's clear control shows, with its cross", "true " + search.getString(R.string.iconfont_cross), search.findViewById(R.id.clear_button).isShown() + " " + text(search.findViewById(R.id.clear_button)));
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // the filter page's sort: Rating puts the "Very Good" Trattoria Sole and Green Bowl before the "Good" Casa Verde
        assertEquals("the button that opens it says so", "Filters", text(search.findViewById(R.id.filter_text)));
        search.findViewById(R.id.filter_container).performClick();
        final android.app.Fragment sortPage = search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT");
        waitFor(() -> frames(search, 1) && ((ListView) sortPage.getView().findViewById(R.id.cuisines_list)).getAdapter() != null);
        // the filter page lies over the list's chat button: a finger where the button sits stays on the page
        View chat = search.findViewById(R.id.chat_fab);
        int[] at = new int[2];
        chat.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            search.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + chat.getWidth() / 2f, at[1] + chat.getHeight() / 2f, 0));
        }
        frames(search, 10);
        assertTrue(api.calls("order/ordering_config/chat_config.json").isEmpty());
        ViewGroup sorts = sortPage.getView().findViewById(R.id.sort_by_container);
        for (int i = 0; i < sorts.getChildCount(); i++) {
            if (shows(sorts.getChildAt(i), "Rating")) {
                sorts.getChildAt(i).performClick();
            }
        }
        sortPage.getView().findViewById(R.id.filter_footer).performClick();
        waitFor(() -> frames(search, 1) && names(list).size() > 2 && names(list).subList(0, 3).equals(Arrays.asList("Trattoria Sole", "Green Bowl", "Casa Verde")));
        // and back: reopened, the page marks Rating alone, so a tap on Distance brings the nearest first again
        search.findViewById(R.id.filter_container).performClick();
        final View sortAgain = search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").getView();
        waitFor(() -> frames(search, 1) && ((ListView) sortAgain.findViewById(R.id.cuisines_list)).getAdapter() != null && frames(search, 10));
        ((ViewGroup) sortAgain.findViewById(R.id.sort_by_container)).getChildAt(0).performClick();
        sortAgain.findViewById(R.id.filter_footer).performClick();
        waitFor(() -> frames(search, 1) && names(list).subList(0, 3).equals(Arrays.asList("Trattoria Sole", "Casa Verde", "Lotus Garden")));

        // the filter page's cuisines: Mexican leaves Casa Verde
        search.findViewById(R.id.filter_container).performClick();
        final android.app.Fragment filters = search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT");
        final ListView cuisines = filters.getView().findViewById(R.id.cuisines_list);
        waitFor(() -> frames(search, 1) && cuisines.getAdapter() != null);
        filters.getView().findViewById(R.id.cuisine_container).performClick();
        frames(search, 30);
        int mexican = -1;
        for (int i = 0; i < cuisines.getAdapter().getCount(); i++) {
            if (shows(cuisines.getAdapter().getView(i, null, cuisines), "Mexican")) {
                mexican = i;
            }
        }
        cuisines.performItemClick(cuisines.getAdapter().getView(mexican, null, cuisines), mexican, mexican);
        frames(search, 30);
        filters.getView().findViewById(R.id.filter_footer).performClick();
        waitFor(() -> frames(search, 1) && names(list).equals(Arrays.asList("Casa Verde")));
        // reopened, the filter page shows the chosen cuisine
        search.findViewById(R.id.filter_container).performClick();
        frames(search, 30);
        assertEquals("Mexican", text(search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").getView().findViewById(R.id.cuisine_text)));
        // kept when she picks Shelbyville on the bar, whose partners' cuisines lack it: the page there names (and ticks) no other cuisine
        search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").getView().findViewById(R.id.filter_footer).performClick();
        search.getCurrentToolBar().findViewById(R.id.dual_title_container).performClick();
        SelectCity picker = open(SelectCity.class, started(search, SelectCity.class));
        ((EditText) picker.findViewById(R.id.select_city_search)).setText("Shelby");
        final ViewGroup cities = picker.findViewById(R.id.select_city_list);
        waitFor(() -> cities.getChildCount() > 1);
        cities.getChildAt(1).performClick();
        waitFor(() -> "2".equals(api.calls("red/search.json").get(api.calls("red/search.json").size() - 1).param("city_id")));
        search.findViewById(R.id.filter_container).performClick();
        final View there = search.getFragmentManager().findFragmentByTag("RED_FILTER_FRAGMENT").getView();
        waitFor(() -> frames(search, 1) && ((ListView) there.findViewById(R.id.cuisines_list)).getCount() == 2 && frames(search, 10));
        assertEquals("", text(there.findViewById(R.id.cuisine_text)));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = text(list.getChildAt(i).findViewById(R.id.tv_restaurant_name));
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void aPushBecomesANotificationListedOnTheNotificationsScreenWhoseRowOpensTheDeepLinkRouter() throws Exception {
        // Ada has unread notifications on the server (Home counts them), so a push is summed up
        Home home = signInFromLauncher("ada");
        waitFor(() -> ((Map<?, ?>) api.state.get(UserApi.DEVICES)).containsKey("11")); // her sign-in registered the device for her pushes, not only the next start
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, only picture files decode
        String json = "{\"notification\": {\"groupId\": \"g-user-follow-12\", \"target\": \"zomato://u/12\", \"title\": \"New follower\", \"summary\": \"2#$name| started following you\","
                + " \"subject\": {\"id\": \"12\", \"name\": \"Bram Oduya\", \"type\": \"FOLLOW\", \"is_following\": 0},"
                + " \"objects\": [{\"object\": {\"template_text\": \"Bram Oduya started following you\"}}]}}";
        byte[] plain = json.getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] packed = new byte[plain.length + 64];
        int packedLength = deflater.deflate(packed);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("Notification", Base64.encodeToString(packed, 0, packedLength, Base64.DEFAULT))
                .putExtra("length", String.valueOf(plain.length)).putExtra("command", "push");
        while (shadowOf(app).getNextStartedService() != null) {
            // services the sign-in started
        }
        app.sendOrderedBroadcast(push.addCategory(app.getPackageName()).setPackage(app.getPackageName()), null);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZomatoService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ZomatoService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New follower", shadowOf(shown).getContentTitle().toString());
        assertTrue("the app's picture beside it", shown.getLargeIcon() != null);
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals("a tap leaves Home beneath for back (the app's task is cleared)", Home.class.getName(), tap[0].getComponent().getClassName());
        ShowNotification notifications = open(ShowNotification.class, tap[tap.length - 1]);
        ListView rows = notifications.findViewById(R.id.user_simple_page_list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(shows(row, "Bram Oduya started following you"));
        rows.performItemClick(row, 0, 0);
        Intent route = shadowOf(notifications).getNextStartedActivity();
        assertEquals(DeepLinkRouter.class.getName(), route.getComponent().getClassName());
        DeepLinkRouter router = open(DeepLinkRouter.class, route);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(UserPage.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("USERID", 0));
        // a second follower's push while the list shows is listed there, as the list opened afresh lists it
        deflater.reset();
        deflater.setInput(json.replace("12", "13").replace("Bram Oduya", "Chidi Anag").getBytes("UTF-8"));
        deflater.finish();
        Robolectric.buildIntentService(ZomatoService.class, new Intent(push).putExtra("Notification", Base64.encodeToString(packed, 0, deflater.deflate(packed), Base64.DEFAULT))).create().handleIntent();
        waitFor(() -> rows.getAdapter().getCount() > 0 && shows(rows.getAdapter().getView(0, null, rows), "Chidi Anag started following you"));
        // a third with a picture slow to come, handled on the service's own worker thread as on a device, is listed too
        api.route("push/14.jpg", call -> { Thread.sleep(1000); return new java.net.URL(api.baseUrl() + "photo/70001.jpg").openStream().readAllBytes(); });
        byte[] third = json.replace("12", "14").replace("Bram Oduya", "Dara Quist").replace("\"title\"", "\"image\": \"" + api.baseUrl() + "push/14.jpg\", \"title\"").getBytes("UTF-8");
        deflater.reset();
        deflater.setInput(third);
        deflater.finish();
        Intent pictured = new Intent(push).putExtra("length", String.valueOf(third.length)).putExtra("Notification", Base64.encodeToString(packed, 0, deflater.deflate(packed), Base64.DEFAULT));
        ZomatoService service = Robolectric.buildIntentService(ZomatoService.class, pictured).create().get();
        java.lang.reflect.Method onHandleIntent = ZomatoService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        Thread worker = new Thread(() -> { try { onHandleIntent.invoke(service, pictured); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); } });
        worker.start();
        worker.join();
        waitFor(() -> rows.getAdapter().getCount() > 0 && shows(rows.getAdapter().getView(0, null, rows), "Dara Quist started following you"));
        // a follower's push with no link (nor title) is listed too, titled as its notification is, and its row opens the follower's profile, as the push's own tap does
        byte[] bare = json.replace("\"target\": \"zomato://u/12\", ", "").replace("\"title\": \"New follower\", ", "").replace("12", "15").getBytes("UTF-8");
        deflater.reset();
        deflater.setInput(bare);
        deflater.finish();
        Robolectric.buildIntentService(ZomatoService.class, new Intent(push).putExtra("length", String.valueOf(bare.length)).putExtra("Notification", Base64.encodeToString(packed, 0, deflater.deflate(packed), Base64.DEFAULT))).create().handleIntent();
        waitFor(() -> rows.getAdapter().getCount() == 3); // the first tap cleared the 12th
        assertEquals(app.getString(R.string.app_name), text(rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1)));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(15, started(notifications, UserPage.class).getIntExtra("USERID", 0));
        assertEquals("the status bar's summary of them goes with the list's pushes", null, shadowOf(manager).getNotification(1));
        // a visit's notification with a button (the location tracking's) is posted too; she signs out from Home's drawer, and it goes with the others
        byte[] visit = json.replace("\"title\": \"New follower\"", "\"title\": \"At Lotus Garden?\", \"notification_type\": \"action_buttons\", \"action_buttons\": [{\"title\": \"Rate\", \"deeplink\": \"zomato://r/501\", \"icon\": \"TICK\"}]").getBytes("UTF-8");
        deflater.reset();
        deflater.setInput(visit);
        deflater.finish();
        Robolectric.buildIntentService(ZomatoService.class, new Intent(push).putExtra("length", String.valueOf(visit.length)).putExtra("Notification", Base64.encodeToString(packed, 0, deflater.deflate(packed), Base64.DEFAULT))).create().handleIntent();
        assertEquals("At Lotus Garden?", shadowOf(shadowOf(manager).getNotification(100)).getContentTitle().toString());
        home.findViewById(R.id.sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        assertEquals(null, shadowOf(manager).getNotification(100));
        // Bram signs in (no unread ones, so Ada's follow is shown alone, with a watch's Follow back): following back takes it away, the next push is not summed up with it
        signIn.on(open(ZomatoActivity.class, started(home, ZomatoActivity.class)), "bram");
        for (String from : new String[]{"11Ada Fernsby", "13Chidi Marlow", "14Dara Quist"}) {
            byte[] follow = new String(bare, "UTF-8").replace("15", from.substring(0, 2)).replace("Bram Oduya", from.substring(2)).getBytes("UTF-8");
            deflater.reset();
            deflater.setInput(follow);
            deflater.finish();
            Robolectric.buildIntentService(ZomatoService.class, new Intent(push).putExtra("length", String.valueOf(follow.length)).putExtra("Notification", Base64.encodeToString(packed, 0, deflater.deflate(packed), Base64.DEFAULT))).create().handleIntent();
            if (from.startsWith("11")) {
                Intent back = shadowOf(new android.support.v4.app.NotificationCompat.WearableExtender(shadowOf(manager).getNotification(1)).getActions().get(0).getActionIntent()).getSavedIntent();
                Robolectric.buildIntentService(com.application.zomato.push.NotificationActionService.class, back).create().handleIntent();
            } else if (from.startsWith("13")) { // shown alone; his tap on it opens Chidi's profile and takes it away too
                assertEquals("Chidi Marlow started following you", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
                open(shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntents()[1]);
            }
        }
        assertEquals("Dara Quist started following you", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
    }

    /** Frames of the window while time passes, as the display draws them (view animations advance when drawn). */
    private static boolean frames(Activity activity, int count) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
            root.draw(canvas);
        }
        return true;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The next activity the caller started of the class (others are passed over). */
    private static Intent started(final Activity activity, Class<?> target) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null && target.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    private static ShadowActivity.IntentForResult startedForResult(final Activity activity, Class<?> target) throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivityForResult();
            return next[0] != null && next[0].intent.getComponent() != null && target.getName().equals(next[0].intent.getComponent().getClassName());
        });
        return next[0];
    }

    private static TextView submitPasswords(Activity account, String old, String fresh) {
        ((ZEditTextTitle) account.findViewById(R.id.et_old_password)).getEditText().setText(old);
        ((ZEditTextTitle) account.findViewById(R.id.et_new_password)).getEditText().setText(fresh);
        ((ZEditTextTitle) account.findViewById(R.id.et_new_password)).getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((ZEditTextTitle) account.findViewById(R.id.et_confirm_password)).getEditText().setText(fresh);
        account.findViewById(R.id.b_primary).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.Failure_Subtitle);
    }

    /** A web page as a web view asks for it (with its extra headers). */
    private static String page(String url, Map<String, String> headers) throws Exception {
        java.net.URLConnection request = new java.net.URL(url).openConnection();
        for (Map.Entry<String, String> header : (headers == null ? java.util.Collections.<String, String>emptyMap() : headers).entrySet()) {
            request.setRequestProperty(header.getKey(), header.getValue());
        }
        return new java.util.Scanner(request.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
