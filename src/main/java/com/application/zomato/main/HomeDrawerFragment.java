/*
 * Builds the home screen's drawer menu. The fragment inflates its layout, wraps that view in a
 * HomeTabsFragment presenter and gives it a listener that turns each menu tap into analytics
 * events plus a jump to another screen, a support chat or an ordering SDK flow. Most taps go
 * through runAfterClose, which dismisses the host's overlay and runs the action 250 ms later,
 * dropping any action still pending. HomeView calls arriving from elsewhere are forwarded to that
 * same presenter under several interface roles. Lifecycle order matters: onCreate casts the host,
 * onViewCreated registers and builds the presenter, onActivityCreated reloads tabs and onResume
 * refreshes counts.
 */
package com.application.zomato.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.AboutUs;
import com.application.zomato.activities.AddPlaceActivity;
import com.application.zomato.activities.AddedPlacesActivity;
import com.application.zomato.activities.ConnectedAccounts;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.activities.FindFriends;
import com.application.zomato.activities.ShowLeaderboard;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppFragmentHost;
import com.application.zomato.app.listeners.ListenerRegistry;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Feed.FeedActivity;
import com.application.zomato.main.drawer.HomeTabsFragment;
import com.application.zomato.model.UserData;
import com.application.zomato.red.RedWebView;
import com.application.zomato.red.ZRedWebView;
import com.application.zomato.red.screens.search.RedSearchActivity;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.search.SearchResultsActivity;
import com.application.zomato.settings.activities.SettingsActivity;
import com.application.zomato.task.IntResultTask;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.user.MyDrafts;
import com.application.zomato.user.ShowNotification;
import com.application.zomato.user.UserBookmarks;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.AppSession;
import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.order.OrderingTabStore;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.model.RedMembership;
import com.zomato.library.payments.common.PaymentsFragmentContainerActivity;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.payments.ManagePayments;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Serves two roles: the HomeView that other components call, and the callback ChatConfigLoader
 * reports to. Most HomeView methods forward to the presenter created in initPresenter, so they
 * rely on onViewCreated having run first.
 */
public class HomeDrawerFragment extends BaseFragment implements HomeView {
    /**
     * Host activity captured in onCreate. Every navigation helper below uses it as the Intent
     * context, and it is also cast to TabNavigator and PageLoader.
     */
    Activity activity;
    /**
     * Bound to the looper of the thread that constructs the fragment. It holds at most one pending
     * drawer action, because runAfterClose clears it before each post. onDestroy clears it so that
     * nothing fires after teardown.
     */
    private final Handler handler = new Handler();
    /**
     * Set by onUserDataChanged and null until the first call. The profile actions read its id.
     */
    private UserData user;
    /**
     * The host activity seen as a PageLoader. dismissOverlay calls its loadPage.
     */
    private PageLoader progressView;
    /**
     * This field and the other role fields (loaderView, walletState, menuView, bookmarkView,
     * infoView, homeCallback and later tabView) all point at the single HomeTabsFragment created
     * in initPresenter.
     */
    private TabChangeListener sectionView;
    Home.UserDataListener homeCallback;
    private Retryable loaderView;
    /**
     * Rebuilt each time onViewCreated runs, from the freshly inflated view.
     */
    HomeTabsFragment presenter;
    /**
     * Host activity seen as a TabNavigator. The chat and notification actions use it to switch the
     * host's visible tab.
     */
    private TabNavigator hostListener;
    private TabVisibilityChecker walletState;
    /**
     * Stays null until the first count result arrives; fetchCounts then points it at the
     * presenter.
     */
    TabPositionListener tabView;
    AppFragmentHost menuView;
    PageChangeListener bookmarkView;
    private UserUpdateListener infoView;
    private View rootView;
    /**
     * True when the latest drawer section event was an expand (online orders, table bookings, red
     * or more items) and false after any collapse. Example: expand online orders, then collapse
     * table bookings, and the flag is false. hasContent requires it.
     */
    private boolean refreshAllowed;
    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished. While it is true, the three chat
     * openers skip ChatConfigLoader.fetchChatConfig, so a tap during a fetch starts no second
     * request from this fragment.
     */
    private boolean apiCallInProgress;

    /**
     * Both casts throw ClassCastException unless the host activity implements TabNavigator and
     * PageLoader, so any activity hosting this fragment must implement both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.hostListener = (TabNavigator) activity;
        this.progressView = (PageLoader) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_new_my_account, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Undoes the ListenerRegistry registration made in onViewCreated and empties AppSession's
     * observers. It also removes queued runnables, so a drawer action posted just before
     * destruction never starts an activity from a dead fragment.
     */
    @Override
    public void onDestroy() {
        ListenerRegistry.unregister(this);
        AppSession.getInstance().deleteObservers();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Registration happens before the presenter exists. initPresenter must run here because
     * onActivityCreated, which the framework calls after onViewCreated, immediately calls
     * reloadTabs, and that dereferences loaderView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListenerRegistry.register(this);
        initPresenter(view);
    }

    /**
     * Counts are refetched on every resume, so coming back from a screen opened through the drawer
     * shows current values.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchCounts();
    }

    /**
     * Runs an IntResultTask in the background. Its onResult passes the single integer it produces
     * to tabView.onTabPositionChanged.
     */
    private void fetchCounts() {
        IntResultTask task = new IntResultTask() {
            @Override
            public void onResult(int result) {
                // tabView is bound lazily to the presenter. By now the presenter exists, because
                // onViewCreated precedes onResume.
                if(tabView == null) tabView = presenter;
                tabView.onTabPositionChanged(result);
            }
        };
        // Falls back to the serial executor when the thread pool rejects the task
        try {
            // An empty Void array is passed explicitly as the task's params. THREAD_POOL_EXECUTOR
            // lets this run in parallel with other AsyncTasks instead of queueing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException ex) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * One HomeTabsFragment is bound to the inflated view and the drawer listener, then stored
     * under every interface role the HomeView methods forward to. Recreating the view replaces all
     * of them together.
     */
    private void initPresenter(View view) {
        presenter = new HomeTabsFragment(view, createDrawerListener());
        homeCallback = presenter;
        menuView = presenter;
        sectionView = presenter;
        bookmarkView = presenter;
        infoView = presenter;
        loaderView = presenter;
        walletState = presenter;
    }

    /**
     * The listener's methods follow a few patterns. Expand and collapse events only log and toggle
     * refreshAllowed. Item taps usually log an AnalyticsTracker event at once and defer navigation
     * through runAfterClose. Account-only destinations check AppUtils.hasAccessToken() and
     * otherwise call AppUtils.openZomatoActivity(false, activity).
     */
    private HomeTabsFragment.HomeFragmentListener createDrawerListener() {
        return new HomeTabsFragment.HomeFragmentListener() {
            // Expand events open nothing. They record the tap and mark the drawer as having
            // expanded content for hasContent.
            @Override
            public void onOnlineOrdersExpanded() {
                AnalyticsTracker.trackEvent("online_orders", "home_page", "hamburger_menu", "", "button_tap");
                refreshAllowed = true;
            }

            @Override
            public void onTableBookingsExpanded() {
                EventTracker.trackEvent(activity,"drawer","table bookings","");
                refreshAllowed = true;
            }

            // The analytics event fires at tap time, while the search screen opens only after the
            // 250 ms delay.
            @Override
            public void onNearbyClicked() {
                AnalyticsTracker.trackEvent("nearby", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openNearbySearch();
                    }
                });

            }

            // Opens search results flagged as nearby, with a title from a string resource. The
            // trigger and flowName extras label the home tab as the entry point.
            private void openNearbySearch() {
                Bundle bundle = new Bundle();
                bundle.putString("type", "Search");
                bundle.putString("search_title", ResourceUtils.getString(R.string.home_nearby_header));
                bundle.putString("trigger_identifier", "nearby");
                bundle.putString("trigger_page", "home_tab");
                bundle.putBoolean("IS_NEARBY", true);
                bundle.putString("flowName", "homepageTRSearch");
                Intent nearby = new Intent(activity, SearchResultsActivity.class);
                nearby.putExtras(bundle);
                startActivity(nearby);
            }

            // No tap-time event here. openDrafts logs DrawerDrafts only once the token check
            // passes.
            @Override
            public void onDraftsClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openDrafts();
                    }
                });
            }

            // One event is logged at tap time and two more inside the delayed action, so a tap
            // that a later tap replaces within 250 ms records only the first.
            @Override
            public void onLeaderboardClicked() {
                AnalyticsTracker.trackEvent("leaederboard", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        trackTap("ZLeaderboard");
                        trackTapEvent("tapped_leaderboard","");
                        openLeaderboard();
                    }
                });
            }

            // The host switches to its profile tab before the chat config fetch starts. The chat
            // screen itself opens later, from onAPICallFinished.
            @Override
            public void onTableReservationChatClicked() {
                AnalyticsTracker.trackEvent("chat_with_zomato_support", "home_page", "table_bookings_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        hostListener.showProfile();
                        openTableChat();
                        trackTapEvent("tapped_chat","");
                    }
                });
            }

            // Without a token, nothing is fetched. With a token but a fetch already running, the
            // tap does nothing at all. After a fetch starts, the overlay is dismissed again.
            private void openTableChat() {
                if (AppUtils.hasAccessToken()) {
                    if (!apiCallInProgress) {
                        ChatConfigLoader.fetchChatConfig(activity.getApplicationContext(), HomeDrawerFragment.this, ChatType.TABLE_RESERVATION);
                        dismissOverlay();
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            // Both the tap event and the booking history launch wait until the drawer has closed.
            @Override
            public void onMyReservationsClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        trackTapEvent("tapped_my_tr_reservations","");
                        openTableBookings();
                    }
                });
            }

            // openNotifications starts the activity first; the host is then told to show its home
            // tab.
            @Override
            public void onNotificationsClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openNotifications();
                        hostListener.showHome();
                    }
                });
            }

            @Override
            public void onBookmarksClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        trackTap("ZBookmarks");
                        trackTapEvent("tapped_bookmark","");
                        openBookmarks();
                    }
                });
            }

            // Closing only dismisses the overlay. There is no delay and no analytics event.
            @Override
            public void onCloseClicked() {
                dismissOverlay();
            }

            // The feed opens through the host activity's startActivity, with no token check.
            @Override
            public void onFeedClicked() {
                AnalyticsTracker.trackEvent("feed", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        Intent feed = new Intent(activity, FeedActivity.class);
                        activity.startActivity(feed);
                    }
                });
            }

            // Each collapse event clears refreshAllowed, whatever other sections remain expanded.
            @Override
            public void onOnlineOrdersCollapsed() {
                refreshAllowed = false;
            }

            @Override
            public void onRedExpanded() {
                refreshAllowed = true;
                AnalyticsTracker.trackEvent("zomato_red_tapped", "home_page", "hamburger_menu", "", "button_tap");
            }

            @Override
            public void onMoreItemsExpanded() {
                AnalyticsTracker.trackEvent("more_items_tapped", "home_page", "hamburger_menu", "", "button_tap");
                refreshAllowed = true;
            }

            // The tap is recorded by AnalyticsTracker at once; EventTracker and the account_tab
            // event fire after the delay.
            @Override
            public void onFeedbackClicked() {

                AnalyticsTracker.trackEvent("feedback_form_page", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","feedback","");
                        trackTapEvent("tapped_feedback","");
                        openFeedback();
                    }
                });
            }

            @Override
            public void onRateUsClicked() {

                AnalyticsTracker.trackEvent("rate_us", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","rate","");
                        trackTapEvent("tapped_rate_us","");
                        rateApp();
                    }
                });
            }

            // The address book needs a token; myAddresses decides between the SDK screen and
            // AppUtils.openZomatoActivity.
            @Override
            public void onAddressBookClicked() {
                AnalyticsTracker.trackEvent("address_book", "home_page", "online_orders_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","address book","");
                        trackTapEvent("tapped_address_book","");
                        myAddresses();
                    }
                });
            }

            // trackTap logs MyAddresses only for users who have a token, just before OrderSDK
            // takes over the screen.
            private void myAddresses() {
                if (AppUtils.hasAccessToken()) {
                    trackTap("MyAddresses");
                    OrderSDK.myAddresses(activity);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onPaymentsClicked() {
                AnalyticsTracker.trackEvent("payment_options", "home_page", "online_orders_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","zomato payments","");
                        trackTapEvent("tapped_payments","");
                        openPayments();
                    }
                });
            }

            // The shared ServiceTypeManager singleton is set to DELIVERY before ManagePayments
            // opens, as zwallet also does. Any later reader of that singleton sees DELIVERY.
            private void openPayments() {
                if (AppUtils.hasAccessToken()) {
                    ServiceTypeManager.getInstance().setServiceType("DELIVERY");
                    Intent myPayments = new Intent(activity, ManagePayments.class);
                    startActivity(myPayments);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onOrderHistoryClicked() {
                AnalyticsTracker.trackEvent("order_history", "home_page", "online_orders_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","order history","");
                        trackTapEvent("tapped_order_history","");
                        openOrderHistory();
                    }
                });
            }

            // Passes the stored ordering tabs to the SDK. buildOrderTabs may return null, and the
            // overlay is dismissed after the launch.
            private void openOrderHistory() {
                if (AppUtils.hasAccessToken()) {
                    trackTap("MyOrderHistory");
                    OrderSDK.orderHistory(activity, buildOrderTabs());
                    dismissOverlay();
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            // Gathers every stored ordering tab that can still be loaded. Example: ids a, b and c
            // where getTab(b) returns null give a collection holding a and c; no ids, or only
            // unloadable ones, return null instead of an empty collection.
            @Nullable
            private ZTabsCollection buildOrderTabs() {
                OrderingTabStore tabStore = new OrderingTabStore(activity);
                ArrayList<String> tabIds = tabStore.getAllTabId();
                ArrayList<ZTab> zTabs = new ArrayList<>();
                // Ids whose lookup returns null are skipped, so a stale id never puts a null entry
                // in the list.
                for (String id : tabIds) {
                    ZTab tab = tabStore.getTab(id);
                    if (tab != null) {
                        zTabs.add(tab);
                    }
                }
                if (zTabs != null && !zTabs.isEmpty()) {
                    ZTabsCollection tabsCollection = new ZTabsCollection();
                    tabsCollection.setOrderingTabs(zTabs);
                    return tabsCollection;
                }
                return null;
            }

            @Override
            public void onFavouriteOrdersClicked() {
                AnalyticsTracker.trackEvent("favourite_orders", "home_page", "online_orders_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","fav orders","");
                        trackTapEvent("tapped_favorite_order","");
                        openFavouriteOrders();
                    }
                });

            }

            // The SDK favourites screen opens only with a token; MyFavOrder is logged just before
            // it.
            private void openFavouriteOrders() {
                if (AppUtils.hasAccessToken()) {
                    trackTap("MyFavOrder");
                    OrderSDK.favorite(activity);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }



            // No tap-time AnalyticsTracker event for credits; the tracking happens inside the
            // delayed runnable.
            @Override
            public void onZomatoCreditsClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","zomato credits","");
                        trackTapEvent("tapped_zomato_credits","");
                        zwallet();
                    }
                });

            }

            // The GA label records whether ZUtil sees the user as logged in. The payments
            // container is told to show its wallet fragment for the city held by the ZomatoApp
            // singleton, with the service type first set to DELIVERY.
            private void zwallet() {
                if (AppUtils.hasAccessToken()) {
                    ZTracker.logGAEvent(activity, "O2_DRAWER", "ZCredits", ZUtil.isUserLoggedIn(activity) ? "loggedInUser" : "loggedOutUser");
                    ServiceTypeManager.getInstance().setServiceType("DELIVERY");
                    Intent wallet = new Intent(activity, PaymentsFragmentContainerActivity.class);
                    wallet.putExtra("ZWalletFragment", true);
                    wallet.putExtra("city_id", ZomatoApp.getInstance().cityId);
                    startActivity(wallet);
                    dismissOverlay();
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            // The host switches to its orders tab before the order chat config is fetched.
            @Override
            public void onOrderChatClicked() {
                AnalyticsTracker.trackEvent("chat_with_zomato_support", "home_page", "online_orders_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        hostListener.showOrders();
                        openOrderChat();
                        trackTapEvent("tapped_chat","");
                    }
                });
            }

            // Same guard as the table chat: there must be a token and no fetch already running.
            // The conversation itself opens in onAPICallFinished with the order options.
            private void openOrderChat() {
                if (AppUtils.hasAccessToken()) {
                    if (!apiCallInProgress) {
                        ChatConfigLoader.fetchChatConfig(activity.getApplicationContext(), HomeDrawerFragment.this, ChatType.ORDER);
                        dismissOverlay();
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }


            // About opens without a token check; only the account_tab event is logged inside the
            // delayed action.
            @Override
            public void onAboutClicked() {
                AnalyticsTracker.trackEvent("about_page", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {

                        trackTapEvent("tapped_about","");
                        aboutus();
                    }
                });
            }

            private void aboutus() {
                Intent aboutUs = new Intent(activity, AboutUs.class);
                startActivity(aboutUs);
            }

            // This and onAddedRestaurantsClicked log the same EventTracker label and differ only
            // in their AnalyticsTracker action and destination.
            @Override
            public void onAddRestaurantClicked() {
                AnalyticsTracker.trackEvent("add_restaurant_tapped", "home_page", "more_option_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","suggest a restaurant","");
                        trackTapEvent("tapped_suggest_restaurant","");
                        openAddPlace();
                    }
                });
            }

            @Override
            public void onAddedRestaurantsClicked() {
                AnalyticsTracker.trackEvent("view_added_restaurant_tapped", "home_page", "more_option_hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","suggest a restaurant","");
                        trackTapEvent("tapped_view_suggested_restaurant","");
                        openAddedPlaces();
                    }
                });
            }

            // Adding a place needs a token; otherwise the user is routed through
            // AppUtils.openZomatoActivity.
            private void openAddPlace() {
                if (AppUtils.hasAccessToken()) {
                    Intent addPlace = new Intent(activity, AddPlaceActivity.class);
                    startActivity(addPlace);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            // Viewing added places needs a token as well.
            private void openAddedPlaces() {
                if (AppUtils.hasAccessToken()) {
                    Intent addedPlaces = new Intent(activity, AddedPlacesActivity.class);
                    startActivity(addedPlaces);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onConnectedAccountsClicked() {
                AnalyticsTracker.trackEvent("connected_accounts", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","connected accounts","");
                        trackTapEvent("tapped_connected_accounts","");
                        openConnectedAccounts();
                    }
                });
            }

            // The trigger_page extra passed to ConnectedAccounts names the settings page, even
            // though the call comes from the drawer.
            private void openConnectedAccounts() {
                if (AppUtils.hasAccessToken()) {
                    trackTap("ConnectedAccounts");
                    Intent connectedAccounts = new Intent(activity, ConnectedAccounts.class);
                    connectedAccounts.putExtra("trigger_page", "Settings_page");
                    // A negative request code makes this behave like startActivity:
                    // onActivityResult is never called for it.
                    startActivityForResult(connectedAccounts, -1);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onFindFriendsClicked() {
                AnalyticsTracker.trackEvent("find_friends", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","invite friends","");
                        trackTapEvent("start_find_people_flow","");
                        openFindFriends();
                    }
                });
            }
            // Find friends opens without a token check.
            private void openFindFriends() {
                Intent findFriends = new Intent(activity, FindFriends.class);
                startActivity(findFriends);
            }

            // Inviting only logs the tap-time event and hands off to AppUtils.shareApp after the
            // drawer closes.
            @Override
            public void onInviteFriendsClicked() {
                AnalyticsTracker.trackEvent("invite_friends", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        inviteFriends();
                    }
                });
            }

            // Settings opens after the delay through openSettings, which sets its trigger page to
            // home_page.
            @Override
            public void onSettingsClicked() {
                AnalyticsTracker.trackEvent("settings", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {

                        openSettings();
                    }
                });
            }

            // openRedPlan sits on the outer class and does nothing when no plan_url is stored.
            @Override
            public void onRedPlanClicked() {
                AnalyticsTracker.trackEvent("zomato_red", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openRedPlan();
                    }
                });
            }

            @Override
            public void onRedVisitHistoryClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openRedVisitHistory();
                    }
                });
            }
            // The visit-history events are logged even when saving_url is blank; in that case no
            // screen opens.
            void openRedVisitHistory(){
                trackTapEvent("tapped_red_visit_history","");
                EventTracker.trackAppEventDefault("RedAccountPageVisitHistoryTapped");
                String savingUrl = AppPreferences.getString("saving_url","");
                if(!StringUtils.isBlank(savingUrl)){
                    Intent red = new Intent(activity, ZRedWebView.class);
                    red.putExtra("url",savingUrl);
                    startActivity(red);
                }
            }

            // The tap event is logged before the delay. After openRedChat, the host switches to
            // its search tab. No separate overlay dismissal is needed because runAfterClose
            // already did it.
            @Override
            public void onRedChatClicked() {
                trackTapEvent("tapped_red_chat","");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        openRedChat();
                        hostListener.showSearch();
                    }
                });
            }

            // Runs immediately, without runAfterClose, so the overlay is left as it is. When
            // REFERRAL_URL is blank, nothing happens, not even tracking.
            @Override
            public void onRedReferralClicked() {
                String url = AppPreferences.getString("REFERRAL_URL", "");
                if(!StringUtils.isBlank(url)) {
                    EventTracker.trackAppEventDefault("RedAccountPageReferralTapped");
                    Intent intent = new Intent(activity, ZRedWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", ResourceUtils.getString(R.string.red_referral_page_title));
                    intent.putExtra("trigger_identifier","account_tab");
                    startActivity(intent);
                    trackTapEvent("tapped_red_plan","");
                }
            }

            // Unlike the order and table chats, this does not call dismissOverlay after starting
            // the fetch; runAfterClose already dismissed it.
            private void openRedChat() {
                if (AppUtils.hasAccessToken()) {
                    if (!apiCallInProgress) {
                        ChatConfigLoader.fetchChatConfig(activity.getApplicationContext(), HomeDrawerFragment.this, ChatType.RED);
                        EventTracker.trackAppEventDefault("RedAccountPageChatTapped");
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            private void inviteFriends() {
                AppUtils.shareApp(activity);
            }

            // Sign-out shows a confirmation dialog straight away, without runAfterClose.
            @Override
            public void onSignOutClicked() {
                AnalyticsTracker.trackEvent("sign_out", "home_page", "hamburger_menu", "", "button_tap");
                logoutConfirm();
            }

            // A negative answer only closes the dialog. A positive one logs out and then always
            // finishes the host activity.
            private void logoutConfirm() {
                new CustomDialog.Builder(activity).setMessage(ResourceUtils.getString(R.string.logout_confirm))
                        .setPositiveButtonText(ResourceUtils.getString(R.string.logout_caps_consumer))
                        .setNegativeButtonText(ResourceUtils.getString(R.string.cancel_caps))
                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        LogoutHelper.logout(activity, null);
                        // No user left after logout: start over from the login screen
                        if (AppPreferences.getInt("uid", 0) == 0) {
                            Intent intent = new Intent(activity, ZomatoActivity.class);
                            intent.putExtra("fromSplash", true);
                            intent.putExtra("forget_google_default", true);
                            activity.startActivity(intent);
                        }
                        // Runs in both branches, so the host closes whether or not a fresh
                        // ZomatoActivity was launched.
                        activity.finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }

            // Free meals has no tap-time AnalyticsTracker event; its tracking runs inside the
            // delayed action.
            @Override
            public void onFreeMealsClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent(activity,"drawer","order free meals","");
                        trackTapEvent("tapped_free_meal","");
                        openFreeMeals();
                    }
                });
            }

            // The referral flow is delegated to OrderSDK and requires a token.
            private void openFreeMeals() {
                if (AppUtils.hasAccessToken()) {
                    trackTap("MyFreeMeals");
                    OrderSDK.referral(activity);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            // Opens only when both the subscribed flag and a non-blank membership URL are stored,
            // and it opens immediately, without closing the overlay.
            @Override
            public void onTreatsMembershipClicked() {
                if (PreferencesManager.getBoolean("treatsIsSubscribed", false) && !StringUtils.isBlank(PreferencesManager.getString("treatsMembershipUrl", ""))) {
                    OrderSDK.showTreatsMembership(activity, PreferencesManager.getString("treatsMembershipUrl", ""));
                }
            }

            @Override
            public void onTableBookingsCollapsed() {
                refreshAllowed = false;
            }

            @Override
            public void onRedCollapsed() {
                refreshAllowed = false;
            }

            @Override
            public void onMoreItemsCollapsed() {
                refreshAllowed = false;
            }

            // Cover taps are ignored.
            @Override
            public void onUserCoverClicked() {
            }

            @Override
            public void onUserProfileClicked() {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        // Opens only once onUserDataChanged has delivered a user. user is null
                        // until then.
                        if (AppUtils.hasAccessToken() && user != null) {
                            Intent intent = new Intent(activity,UserPage.class);
                            intent.putExtra("USERID",user.getId());
                            startActivity(intent);
                        }
                        trackTapEvent("visited_user_profile","");
                    }
                });
            }

            // Opens UserPage for the stored user whenever a token exists, and logs the same
            // visited_user_profile event as a profile tap.
            @Override
            public void onMyDinelineClicked() {
                AnalyticsTracker.trackEvent("my_dineline", "home_page", "hamburger_menu", "", "button_tap");
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.hasAccessToken()) {
                            Intent intent = new Intent(activity,UserPage.class);
                            intent.putExtra("USERID",user.getId());
                            startActivity(intent);
                        }
                        trackTapEvent("visited_user_profile","");
                    }
                });
            }

            // Opens red search immediately, without runAfterClose, with page set to plan.
            @Override
            public void onRedSearchPlanClicked() {
                openRedSearch("plan");
            }

            // url is final so that the delayed runnable can capture it.
            @Override
            public void onRedPlanBannerClicked(final String url) {
                runAfterClose(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, RedWebView.class);
                        intent.putExtra("url", url);
                        intent.putExtra("trigger_identifier", "home_tab");
                        startActivity(intent);
                        EventTracker.trackAppEventDefault("RedHomePlanBannerTapped");
                        AnalyticsTracker.trackEvent("zomato_red_purchase", "home_page", "hamburger_menu", "", "button_tap");
                    }
                });
            }
        };
    }

    /**
     * The page string travels in a Bundle under the key page.
     */
    private void openRedSearch(String page) {
        Intent searchIntent = new Intent(activity, RedSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("page",page);
        searchIntent.putExtras(bundle);
        startActivity(searchIntent);
    }

    /**
     * Request code 500 routes the notification screen's result back to this fragment's
     * onActivityResult.
     */
    private void openNotifications() {
        AnalyticsTracker.trackEvent("notifications", "home_page", "hamburger_menu", "", "button_tap");
        startActivityForResult(new Intent(activity, ShowNotification.class).putExtra("source", "UserPage"), 500);
    }


    /**
     * Drafts need a token. DrawerDrafts is logged only when the screen actually opens.
     */
    private void openDrafts() {
        if (AppUtils.hasAccessToken()) {
            trackTap("DrawerDrafts");
            startActivityForResult(new Intent(activity, MyDrafts.class), -1);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }

    /**
     * Booking history is opened by BookingManager, and TrackingUtils records it; no token check
     * happens here.
     */
    private void openTableBookings() {
        AnalyticsTracker.trackEvent("table_bookings", "home_page", "hamburger_menu", "", "button_tap");
        BookingManager.openBookingHistory(activity);
        TrackingUtils.trackBookingHistory();
    }

    /**
     * Reads plan_url from AppPreferences. A blank value means no screen and no tracking.
     */
    void openRedPlan(){
        String url = AppPreferences.getString("plan_url", "");
        if(!StringUtils.isBlank(url)) {
            EventTracker.trackAppEventDefault("RedAccountPagePlanTapped");
            Intent intent = new Intent(activity, RedWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("trigger_identifier","account_tab");
            startActivity(intent);
            trackTapEvent("tapped_red_plan","");
        }
    }

    void openSettings(){
        Intent settings = new Intent(activity, SettingsActivity.class);
        settings.putExtra("trigger_page", "home_page");
        startActivity(settings);
    }
    /**
     * The feedback page needs a token. A negative request code means no result returns here.
     */
    private void openFeedback() {
        if (AppUtils.hasAccessToken()) {
            trackTap("DrawerFeedback");
            Intent intent = new Intent(activity, FeedbackPage.class);
            intent.putExtra("trigger_page", "home_page");
            startActivityForResult(intent, -1);
        } else {
            AppUtils.openZomatoActivity(false, activity);
        }
    }

    /**
     * Opens the store listing through a market: URI. ActivityNotFoundException arises when no
     * installed app handles that scheme, and it is logged instead of crashing; any other failure
     * is logged too.
     */
    private void rateApp(){
        try {
            Intent marketIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.application.zomato"));
            startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            CrashReporter.logException(e);
        }catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
    /**
     * Shorthand for an EventTracker event with an empty value.
     */
    private void trackTap(String event) {
        trackEvent(event, "");
    }

    /**
     * Every EventTracker call made through here uses the category Home.
     */
    private void trackEvent(String event, String value) {
        EventTracker.trackEvent(activity,"Home",event,value);
    }
    /**
     * Every AnalyticsTracker event sent through here is tagged account_tab. A failure inside the
     * tracker is logged and swallowed, so it never interrupts the navigation that follows.
     */
    private void trackTapEvent(String action,String label) {
        try {
            AnalyticsTracker.trackEvent(action, "account_tab", label, "", "button_tap");
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    /**
     * A negative request code means no result comes back from the leaderboard.
     */
    private void openLeaderboard() {
        startActivityForResult(new Intent(activity, ShowLeaderboard.class), -1);
    }

    /**
     * The bookmarks event fires when the screen opens. The user id comes from the stored uid
     * preference and defaults to 0 when none is stored.
     */
    private void openBookmarks() {
        AnalyticsTracker.trackEvent("bookmarks", "home_page", "hamburger_menu", "", "button_tap");
        Intent intent = new Intent(activity, UserBookmarks.class);
        intent.putExtra("user_id", AppPreferences.getPreferences().getInt("uid", 0));
        startActivity(intent);
    }

    /**
     * reloadTabs runs before super. It depends on loaderView, which onViewCreated has already set
     * by this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        reloadTabs();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The presenter receives the new user before the fragment stores it. Profile taps read the
     * stored copy.
     */
    @Override
    public void onUserDataChanged(UserData user){
        homeCallback.onUserDataChanged(user);
        this.user = user;
    }


    /**
     * Dismisses the overlay, cancels whatever action is still waiting, and posts the new one 250
     * ms later. Example: tapping bookmarks and then settings within 250 ms opens only settings,
     * because the second call removes the first runnable.
     */
    private void runAfterClose(final Runnable action) {
        dismissOverlay();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(action, 250);
    }

    /**
     * Delegates to the presenter's retry. onActivityCreated also calls it on startup.
     */
    @Override
    public void reloadTabs(){
        loaderView.retry();
    }
    /**
     * Called by ChatConfigLoader; blocks further chat fetches until onAPICallFinished.
     */
    @Override
    public void onAPICallStarted(ChatType chatType) {
        apiCallInProgress = true;
    }
    /**
     * The flag is cleared before the isAdded check, so a detached fragment can still start a new
     * fetch later.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {
        apiCallInProgress = false;
        // When the fragment is no longer attached, no conversation opens, because activity may be
        // gone.
        if (isAdded()) {
            try {
                // The conversation options follow the chat type: RED uses the red support options,
                // TABLE_RESERVATION uses the booking library's options, and every other type,
                // ORDER included, uses the ordering options. Any exception from Hotline is logged
                // rather than thrown.
                if (chatType == ChatType.RED) {
                    Hotline.showConversations(activity.getApplicationContext(), RedSupportChat.getConversationOptions());
                }else if(chatType == ChatType.TABLE_RESERVATION){
                    Hotline.showConversations(activity.getApplicationContext(), com.zomato.android.book.utils.AppUtils.buildChatOptions());
                }else{
                    Hotline.showConversations(activity.getApplicationContext(), ZUtil.getOrderConversationOptions());
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }


    /**
     * Forwards the wallet balance to the presenter, which draws it in the drawer.
     */
    @Override
    public void onWalletUpdated(WalletBalance balance){
        menuView.onWalletUpdated(balance);
    }

    /**
     * True only when a section was most recently expanded and the presenter reports its tab
     * visible. Example: refreshAllowed true but the tab hidden gives false.
     */
    @Override
    public boolean hasContent() {
        return  refreshAllowed && isStateReady();
    }

    /**
     * Readiness means only that the presenter reports its tab as visible.
     */
    private boolean isStateReady() {
       return walletState.isTabVisible();
    }

    /**
     * Forwards the page mode unchanged to the presenter.
     */
    @Override
    public void onPageChanged(int mode) {
        bookmarkView.onPageChanged(mode);
    }

    /**
     * Forwards the red membership update to the presenter.
     */
    @Override
    public void onUserUpdated(RedMembership redMembership) {
        infoView.onUserUpdated(redMembership);
    }

    /**
     * Same answer as isStateReady, so hasContent and this method share one visibility source.
     */
    @Override
    public boolean isTabVisible() {
        return isStateReady();
    }

    /**
     * The three tab callbacks forward the index unchanged to the presenter.
     */
    @Override
    public void onTabSelected(int index) {
        sectionView.onTabSelected(index);
    }

    @Override
    public void onTabReselected(int index) {
        sectionView.onTabReselected(index);
    }

    @Override
    public void onTabUnselected(int index) {
        sectionView.onTabUnselected(index);
    }

    /**
     * Dismissing the overlay means calling the host activity's loadPage through the PageLoader
     * cast made in onCreate.
     */
    private void dismissOverlay() { progressView.loadPage(); }
}
