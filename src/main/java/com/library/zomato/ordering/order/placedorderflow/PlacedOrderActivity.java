package com.library.zomato.ordering.order.placedorderflow;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineCallbackStatus;
import com.freshdesk.hotline.UnreadCountCallback;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.EnterReviewViewData;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.order.placedorderflow.api.GetTabDetailsAsync;
import com.library.zomato.ordering.order.placedorderflow.api.MarkOrderedDeliveredAsync;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.helper.EnterReviewViewInteractionListener;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.models.TabNotification;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import java.util.Date;
import java.util.UUID;

public class PlacedOrderActivity extends BaseAppCompactActivity
        implements EnterReviewViewInteractionListener, UserLoggedInCallback {

    public static final String CRYSTAL_USER_EXPERIENCE_HAPPY = "CrystalUserExperienceHappy";
    public static final String CRYSTAL_USER_EXPERIENCE_NEUTRAL = "CrystalUserExperienceNeutral";
    public static final String CRYSTAL_USER_EXPERIENCE_SAD = "CrystalUserExperienceSad";
    public static final String CRYSTAL_USER_EXPERIENCE_UNKNOWN = "CrystalUserExperienceUnknown";
    public static final String HARD_PROMPT_TWO = "hard_prompt_two";
    public static final String CRYSTAL_EXPERIENCE_KEY = "crystal_experience";
    public static final String REQUEST_CODE_EXPERIMENT = "request_code_experiment";
    public static final String REVIEW_DATA = "EnterReviewData";
    public static final String REVIEW_ACTION = "ReviewAction";
    private boolean mFromOrderingFlow;
    private boolean shouldRetry = false;
    private Bundle tempBundle;

    public enum TAB_STATUS {
        TAB_PAYMENT_INCOMPLETE,
        TAB_TIMED_OUT,
        TAB_DEFAULT,
        TAB_REJECTED_CASH,
        TAB_REJECTED_THIRD_PARTY_WALLET,
        TAB_REJECTED_THIRD_PARTY_WALLET_AND_CREDITS,
        TAB_REJECTED_CREDITS,
        TAB_REJECTED_CARD_OR_NETBANKING,
        TAB_REJECTED_ZCREDITS_AND_BANK,
        TAB_REJECTED_REFUNDED,
        TAB_MORE_THAN_10_BEFORE_TIME_UP,
        TAB_LESS_THAN_10_BEFORE_TIME_UP,
        TAB_DELIVERED_HAPPY,
        TAB_DELIVERED_SAD,
        TAB_DELIVERED_NEUTRAL,
        TAB_DELIVERED_IF_ON_TIME,
        TAB_LATE_HELPLESS,
        TAB_LATE_IF_DELIVERED,
        SHOW_EXPERIMENT, TAB_REJECTED_TREATS_PLAN,
    }

    private final String TAG = getClass().getSimpleName();
    public static final long MINUTES_10_IN_SEC = 600;
    public static final long HOURS_2_IN_SEC = 7200;

    public static final String PLACED_ORDER_FRAGMENT = "PlacedOrderFragment";
    public static final String RATE_ORDER_FRAGMENT = "RateOrderFragment";
    public static final String TAB_DETAILS_FRAGMENT = "TabDetailsFragment";

    public String mTabId = "";
    private ZTab mTab;

    public Bundle mBundle;

    public String userActionString = "";
    public String notificationActionString = "";

    public boolean wasStartedFromMyAccountFragment() {
        return (mBundle != null &&
                mBundle.containsKey(REQUEST_CODE_EXPERIMENT) &&
                mBundle.getBoolean(REQUEST_CODE_EXPERIMENT));
    }

    @Override
    public void userHasLoggedIn() {
        if (shouldRetry && tempBundle != null) {
            silentPostReview(this, tempBundle);
            finish();
        }
    }

    public TAB_STATUS getConfirmedTabStatus(ZTab tab) {

        TAB_STATUS state = TAB_STATUS.TAB_DEFAULT;

        if (tab != null) {

            long now = (new Date().getTime() / 1000);
            long deliveryTime = tab.getDeliveryTimestamp();


            if (now < deliveryTime) {
                if (deliveryTime - now > MINUTES_10_IN_SEC) {
                    // More than 10 minutes before time is up
                    state = TAB_STATUS.TAB_MORE_THAN_10_BEFORE_TIME_UP;
                } else if (deliveryTime - now <= MINUTES_10_IN_SEC) {
                    // Less than 10 minutes before time is up
                    state = TAB_STATUS.TAB_LESS_THAN_10_BEFORE_TIME_UP;
                }
            } else {
                // After Delivery Time is Up
                if (!tab.isWasUserOrderDeliveredResponseGiven()) {
                    state = TAB_STATUS.TAB_LATE_IF_DELIVERED;
                } else if (tab.getWasUserOrderDeliveredResponse() == 0) {
                    state = TAB_STATUS.TAB_LATE_HELPLESS;
                }
            }

        }

        return state;
    }

    public void registerKonotorBroadcastService() {
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(konotorBroadcastReceiver,
                new IntentFilter("HotlineUnreadMessageCountChanged"));

        refreshKonotorMessageCount();
    }

    private BroadcastReceiver konotorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZUtil.ZLog("Konotor", "refreshKonotorMessageCountBroadcast");

            refreshKonotorMessageCount();
        }
    };

    private void refreshKonotorMessageCount() {
        ZUtil.ZLog("Konotor", "refreshKonotorMessageCount()");
        if (Hotline.getInstance(getApplicationContext()) != null) {
            Hotline.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int i) {

                    PlacedOrderFragment fragment = (PlacedOrderFragment) getFragmentManager().findFragmentByTag(PLACED_ORDER_FRAGMENT);

                    if (fragment != null && fragment.isAdded()) {
                        fragment.setKonotorMessageCount(i);
                    }

                    RateOrderFragment rateOrderFragment = (RateOrderFragment) getFragmentManager().findFragmentByTag(RATE_ORDER_FRAGMENT);

                    if (rateOrderFragment != null && rateOrderFragment.isAdded()) {
                        rateOrderFragment.setKonotorMessageCount(i);
                    }
                }
            });
        }
    }

    public TAB_STATUS getTabState(ZTab tab) {

        TAB_STATUS tabstate = TAB_STATUS.TAB_DEFAULT;

        if (tab != null && !StringUtils.isBlank(tab.getId())) {

            if (tab.getStatus() == 6) {
                if (tab.isWasUserOrderDeliveredLateResponseGiven() && !tab.isWasUserOrderDeliveredLateResponse()) {
                    tabstate = TAB_STATUS.TAB_DELIVERED_HAPPY;
                } else if (tab.isWasUserOrderDeliveredResponseGiven() && tab.getWasUserOrderDeliveredResponse() == 0) {
                    tabstate = TAB_STATUS.TAB_DELIVERED_NEUTRAL;
                } else if (tab.isWasUserOrderDeliveredLateResponseGiven() && tab.isWasUserOrderDeliveredLateResponse()) {
                    tabstate = TAB_STATUS.TAB_DELIVERED_SAD;
                } else if (tab.isWasUserOrderDeliveredResponseGiven() && tab.getWasUserOrderDeliveredResponse() == 1) {
                    tabstate = TAB_STATUS.TAB_DELIVERED_IF_ON_TIME;
                } else {
                    tabstate = TAB_STATUS.TAB_DELIVERED_IF_ON_TIME;
                }
            } else if (tab.getStatus() == 1 && tab.getPaymentStatus() == 0) {
                tabstate = TAB_STATUS.TAB_PAYMENT_INCOMPLETE;
            } else if (tab.getStatus() == 7) {
                tabstate = TAB_STATUS.TAB_TIMED_OUT;
            } else if (tab.getStatus() == 2) {
                tabstate = getConfirmedTabStatus(tab);
            } else if (tab.getStatus() == 8) {
                if (tab.getPaymentMethod().equalsIgnoreCase("cash")) {
                    tabstate = TAB_STATUS.TAB_REJECTED_CASH;
                } else if (tab.isPlanPurchased() && tab.getIsPaymentRefunded() == 0) {
                    tabstate = TAB_STATUS.TAB_REJECTED_TREATS_PLAN;
                } else if (tab.getPaymentMethod().equalsIgnoreCase("wallet")) {
                    if (tab.getWasThirdPartyWalletUsed()) {
                        if (tab.getIsPaymentRefunded() == 1) {
                            tabstate = TAB_STATUS.TAB_REJECTED_REFUNDED;
                        } else if (tab.getZomatoCreditsUsedAmount() > 0) {
                            tabstate = TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET_AND_CREDITS;
                        } else {
                            tabstate = TAB_STATUS.TAB_REJECTED_THIRD_PARTY_WALLET;
                        }
                    } else {
                        if (tab.getIsPaymentRefunded() == 1) {
                            tabstate = TAB_STATUS.TAB_REJECTED_CREDITS;
                        } else {
                            tabstate = TAB_STATUS.TAB_REJECTED_ZCREDITS_AND_BANK;
                        }
                    }
                } else {
                    if (tab.getIsPaymentRefunded() == 1) {
                        tabstate = TAB_STATUS.TAB_REJECTED_REFUNDED;
                    } else {
                        tabstate = TAB_STATUS.TAB_REJECTED_CARD_OR_NETBANKING;
                    }
                }
            } else {
                tabstate = TAB_STATUS.TAB_DEFAULT;
            }
        }

        return tabstate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserLoginNotifier.register(this);
        setContentView(R.layout.activity_placed_order);

        if (ZUtil.isAndroidL()) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setUpActionBar();

        if (savedInstanceState != null &&
                savedInstanceState.containsKey("savedState")) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mBundle = savedInstanceState;
        } else {
            mBundle = getIntent().getExtras();
        }

        if (mBundle.containsKey("fromOrderingFlow")) {
            mFromOrderingFlow = mBundle.getBoolean("fromOrderingFlow", false);
        }

        if (mTab == null) {

            if (mBundle.containsKey("tab")) {
                mTab = (ZTab) mBundle.getSerializable("tab");
            }
            if (mBundle.containsKey("tabId")) {
                mTabId = mBundle.getString("tabId", "");
            }
        }

        if (savedInstanceState != null &&
                savedInstanceState.containsKey("savedState")) {

            loadTabDetailsAsync();
        } else {
            decidePlacedOrderScreen();
        }

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(tabNotificationReceiver,
                        new IntentFilter("gcm-push-tab-notification"));

        //register konotor
        registerKonotorBroadcastService();
    }

    private void decidePlacedOrderScreen() {
        boolean skippedToFragment = false;

        if (shouldSkipToFragment()) {
            skippedToFragment = skipToFragment();
        }

        if (!skippedToFragment) {
            if (mTab != null) {
                mTabId = mTab.getId();
                navigateToRequiredScreen(mTab, mFromOrderingFlow);
            } else if (!StringUtils.isBlank(mTabId)) {
                handleNotificationActionOrRefresh(mBundle);
            }
        }
    }

    private void handleNotificationActionOrRefresh(Bundle bundle) {
        if (bundle != null && bundle.containsKey("user_action_string")) {
            userActionString = bundle.getString("user_action_string");
        }

        if (bundle != null && bundle.containsKey("notification_action_string")) {
            notificationActionString = bundle.getString("notification_action_string");
        }

        if (!StringUtils.isBlank(mTabId) && !StringUtils.isBlank(userActionString) && !StringUtils.isBlank(notificationActionString)) {
            takeActionOnUsersChoice();
        } else {

            boolean isConnected = ApiParams.isNetworkConnected(getApplicationContext());

            if (!isConnected) {
                showEmptyStateView(0);
            } else {
                loadTabDetailsAsync();
            }
        }
    }

    private void takeActionOnUsersChoice() {
        int response = 0;

        // Report the user's delivery answer: 1 for yes, 0 otherwise
        if (notificationActionString.equalsIgnoreCase("DELIVERY_CRYSTAL_ORDER_UPDATE")) {

            if (userActionString.equalsIgnoreCase(ZUtil.USER_CHOICE_YES)) {
                response = 1;
            } else if (userActionString.equalsIgnoreCase(ZUtil.USER_CHOICE_NO)) {
                response = 0;
            }

            markOrderedAsDeliveredAsync(response);
        }


    }

    private void markOrderedAsDeliveredAsync(int userResponse) {
        MarkOrderedDeliveredAsync markOrderedDeliveredAsync = new MarkOrderedDeliveredAsync(this, mTabId, userResponse) {
            @Override
            protected void asyncStarted() {
                findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                hideNoContentView();
            }

            @Override
            protected void asyncFinished() {
                if (isDestroyed) {
                    return;
                }
                findViewById(R.id.progress_layout).setVisibility(View.GONE);

                boolean isConnected = ApiParams.isNetworkConnected(getApplicationContext());

                if (!isConnected) {
                    showEmptyStateView(0);
                } else {
                    ZomatoFragment fragment = (ZomatoFragment) getFragmentManager().findFragmentById(R.id.fragment);

                    if (fragment != null && fragment instanceof TabDetailsFragment) {
                        TabDetailsFragment tabDetailsFragment = (TabDetailsFragment) fragment;
                        tabDetailsFragment.refresh();
                    } else {
                        loadTabDetailsAsync();
                    }
                }
            }
        };

        markOrderedDeliveredAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean skipToFragment() {
        boolean skipped = true;

        if (mBundle != null) {

            if (mBundle.containsKey(PLACED_ORDER_FRAGMENT)) {
                navigateToPlacedOrderFragment();
            } else if (mBundle.containsKey(RATE_ORDER_FRAGMENT)) {
                navigateToRateOrderFragment();
            } else if (mBundle.containsKey(TAB_DETAILS_FRAGMENT)) {
                navigateToTabDetailsFragment();
            } else {
                skipped = false;
            }
        } else {
            skipped = false;
        }

        return skipped;
    }

    private boolean shouldSkipToFragment() {
        return mBundle != null
                && (mBundle.containsKey(PLACED_ORDER_FRAGMENT)
                || mBundle.containsKey(RATE_ORDER_FRAGMENT)
                || mBundle.containsKey(TAB_DETAILS_FRAGMENT));
    }

    private void showEmptyStateView(int viewType) {
        NoContentView noContentView = (NoContentView) findViewById(R.id.no_content_layout);
        noContentView.setNoContentViewType(viewType);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                boolean isConnected = ApiParams.isNetworkConnected(getApplicationContext());

                if (!isConnected) {
                    showEmptyStateView(0);
                } else {
                    loadTabDetailsAsync();
                }
            }
        });
        noContentView.setVisibility(View.VISIBLE);
    }

    private void hideNoContentView() {
        if (findViewById(R.id.no_content_layout).getVisibility() != View.GONE) {
            findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        }
    }

    private void loadTabDetailsAsync() {
        GetTabDetailsAsync getTabDetailsAsync = new GetTabDetailsAsync(this) {
            @Override
            protected void asyncStarted() {
                findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                hideNoContentView();
            }

            @Override
            protected void asyncFinished(ZTab tab) {
                if (isDestroyed) {
                    return;
                }

                findViewById(R.id.progress_layout).setVisibility(View.GONE);

                if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {
                    updateTabDetails(tab);

                    AeroBarHelper.resetAeroBar();

                    boolean skippedToFragment = false;

                    if (mBundle.containsKey(TAB_DETAILS_FRAGMENT)) {
                        skippedToFragment = skipToFragment();
                    }

                    if (!skippedToFragment) {
                        navigateToRequiredScreen(mTab, mFromOrderingFlow);
                    }

                } else if (mTab != null
                        && mTab.getId() != null
                        && !mTab.getId().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.something_went_wrong_generic),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    boolean isConnected = ApiParams.isNetworkConnected(getApplicationContext());

                    if (!isConnected) {
                        showEmptyStateView(0);
                    } else {
                        showEmptyStateView(1);
                    }
                }
            }
        };

        getTabDetailsAsync.startAsync(mTabId);
    }

    public void navigateToRequiredScreen(ZTab tab, boolean fromOrderingFlow) {
        if (tab == null || StringUtils.isBlank(tab.getId())) {
            return;
        }

        if (mBundle == null) {
            mBundle = new Bundle();
        }

        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            try {
                mBundle.putSerializable("tab", mTab);
            } catch (OutOfMemoryError e) {
                mBundle.putString("tabId", mTab.getId());
            }
        }
        mBundle.putSerializable("fromOrderingFlow", fromOrderingFlow);

        navigateToTabDetailsFragment();
    }

    public void finishAndKillParent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("killParent", true);
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    public String getUserExperience(ZTab tab) {

        TAB_STATUS tabStatus = getTabState(tab);

        if (tabStatus == TAB_STATUS.TAB_DELIVERED_HAPPY
                || tabStatus == TAB_STATUS.TAB_DELIVERED_NEUTRAL
                || tabStatus == TAB_STATUS.TAB_DELIVERED_SAD
                || tabStatus == TAB_STATUS.TAB_DELIVERED_IF_ON_TIME) {

            return getUserExperienceFromTabStatus(tabStatus);
        }

        return "";
    }

    private String getUserExperienceFromTabStatus(TAB_STATUS status) {

        String userExperience = CRYSTAL_USER_EXPERIENCE_NEUTRAL;

        switch (status) {
            case TAB_DELIVERED_HAPPY:
                userExperience = CRYSTAL_USER_EXPERIENCE_HAPPY;
                break;

            case TAB_DELIVERED_NEUTRAL:
                userExperience = CRYSTAL_USER_EXPERIENCE_NEUTRAL;
                break;

            case TAB_DELIVERED_SAD:
                userExperience = CRYSTAL_USER_EXPERIENCE_SAD;
                break;

            case TAB_DELIVERED_IF_ON_TIME:
                userExperience = CRYSTAL_USER_EXPERIENCE_UNKNOWN;
                break;
        }

        return userExperience;
    }

    public void hideProgressView() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    public void navigateToRateOrderFragment(Bundle bundle) {
        hideProgressView();

        if (bundle == null) {
            bundle = new Bundle();
        }

        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            try {
                bundle.putSerializable("tab", mTab);
                bundle.putString("tabId", mTab.getId());
            } catch (OutOfMemoryError e) {
                bundle.putString("tabId", mTab.getId());
            }
        }

        RateOrderFragment fragment = new RateOrderFragment();
        fragment.setArguments(bundle);
        try {

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment, RATE_ORDER_FRAGMENT)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private void navigateToRateOrderFragment() {
        hideProgressView();
        RateOrderFragment fragment = new RateOrderFragment();
        if (mBundle != null) {
            fragment.setArguments(mBundle);
        }

        try {

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment, RATE_ORDER_FRAGMENT)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void navigateToPlacedOrderFragment() {
        hideProgressView();
        PlacedOrderFragment fragment = new PlacedOrderFragment();
        if (mBundle != null) {
            fragment.setArguments(mBundle);
        }
        try {

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment, PLACED_ORDER_FRAGMENT)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void navigateToTabDetailsFragment() {
        hideProgressView();
        TabDetailsFragment fragment = new TabDetailsFragment();
        if (mBundle != null) {
            fragment.setArguments(mBundle);
        }
        try {

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment, TAB_DETAILS_FRAGMENT)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void updateTabDetails(ZTab tab) {
        mTab = tab;
        mTabId = tab.getId();

        if (mBundle == null) {
            mBundle = new Bundle();
        }

        if (mTab != null && !StringUtils.isBlank(mTab.getId())) {
            try {
                mBundle.putSerializable("tab", mTab);
                mBundle.putString("tabId", mTab.getId());
            } catch (OutOfMemoryError e) {
                mBundle.putString("tabId", mTab.getId());
            }
        }
    }

    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            final View customActionBarView = LayoutInflater.from(this).inflate(R.layout.ordering_popup_header, null);
            actionBar.setCustomView(customActionBarView);
            customActionBarView.setBackgroundColor(getResources().getColor(R.color.color_red));
            ZTextView title = ((ZTextView) customActionBarView.findViewById(R.id.header_text));
            title.setText("");

            try {
                ((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = false;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                response = true;
                break;

            default:
                response = super.onOptionsItemSelected(item);
                break;
        }

        return response;
    }

    public void onFragmentResult(Bundle result) {
        if (result.containsKey("action") && result.getString("action").equals("DISMISS_BLOCKER")) {
            TabDetailsFragment fragment = (TabDetailsFragment) getFragmentManager().findFragmentByTag(TAB_DETAILS_FRAGMENT);
            if(fragment != null && fragment.isAdded()) {
                fragment.dismissOverlay();
            }
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStackImmediate();
            ZomatoFragment fragment = (ZomatoFragment) getFragmentManager().findFragmentById(R.id.fragment);

            if (fragment != null) {
                if (!fragment.onFragmentResult(result)) {
                    onFragmentResult(result);
                }
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtras(result));
                finish();
            }
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtras(result));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Let the fragment inside the activity, handle the back-press.

        try {
            ZomatoFragment fragment = (ZomatoFragment) getFragmentManager().findFragmentById(R.id.fragment);
            if (fragment != null) {
                if (!fragment.onBackPressed()) {
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        super.onBackPressed();
                    } else {
                        getFragmentManager().popBackStack();
                        getFragmentManager().executePendingTransactions();
                    }
                }
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (bundle.containsKey("tabId") && !StringUtils.isBlank(bundle.getString("tabId", ""))) {

                String tabId = bundle.getString("tabId", "");

                if (!mTabId.equals(tabId)) {
                    Intent placedOrderIntent = new Intent(getApplicationContext(), PlacedOrderActivity.class);
                    placedOrderIntent.putExtra("tabId", tabId);
                    if (bundle.containsKey("group_id") && bundle.get("group_id") != null) {
                        placedOrderIntent.putExtra("group_id", bundle.getString("group_id", ""));
                    }
                    startActivity(placedOrderIntent);
                } else {
                    handleNotificationActionOrRefresh(bundle);

                }
            }
        }

        super.onNewIntent(intent);
    }

    private BroadcastReceiver tabNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                ZUtil.ZLog(TAG, "tab broadcast received");
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("tabNotification") && extras.get("tabNotification") != null) {
                    PlacedOrderFragment placedOrderFragment = (PlacedOrderFragment) getFragmentManager()
                            .findFragmentByTag(PLACED_ORDER_FRAGMENT);
                    if (placedOrderFragment != null && placedOrderFragment.isAdded()) {
                        placedOrderFragment.pushReceived((TabNotification) extras.get("tabNotification"));
                    }

                    TabDetailsFragment tabDetailsFragment = (TabDetailsFragment) getFragmentManager()
                            .findFragmentByTag(TAB_DETAILS_FRAGMENT);
                    if (tabDetailsFragment != null && tabDetailsFragment.isAdded()) {
                        tabDetailsFragment.pushReceived((TabNotification) extras.get("tabNotification"));
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    };

    @Override
    public void onResume() {
        try {
            super.onResume();
            refreshKonotorMessageCount();
        } catch (Exception e) {
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            outState.putBoolean("savedState", true);
            outState.putBoolean("fromOrderingFlow", false);
            outState.putString("tabId", mTabId);

            if (mBundle.containsKey(PLACED_ORDER_FRAGMENT)) {
                outState.putBoolean(PLACED_ORDER_FRAGMENT, true);
            } else if (mBundle.containsKey(RATE_ORDER_FRAGMENT)) {
                outState.putBoolean(RATE_ORDER_FRAGMENT, true);
            } else if (mBundle.containsKey(TAB_DETAILS_FRAGMENT)) {
                outState.putBoolean(TAB_DETAILS_FRAGMENT, true);
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
            outState.remove("savedState");
            removeAllFragments();
        }

        super.onSaveInstanceState(outState);
    }

    private void removeAllFragments() {
        try {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            PlacedOrderFragment placedOrderFragment = (PlacedOrderFragment) getFragmentManager()
                    .findFragmentByTag(PLACED_ORDER_FRAGMENT);

            if (placedOrderFragment != null && placedOrderFragment.isAdded()) {
                ft.remove(placedOrderFragment);
            }

            RateOrderFragment rateOrderFragment = (RateOrderFragment) getFragmentManager()
                    .findFragmentByTag(RATE_ORDER_FRAGMENT);

            if (rateOrderFragment != null && rateOrderFragment.isAdded()) {
                ft.remove(rateOrderFragment);
            }

            TabDetailsFragment tabDetailsFragment = (TabDetailsFragment) getFragmentManager()
                    .findFragmentByTag(TAB_DETAILS_FRAGMENT);

            if (tabDetailsFragment != null && tabDetailsFragment.isAdded()) {
                ft.remove(tabDetailsFragment);
            }

            ft.commit();
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    public void removePlacedOrderFragment() {
        try {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            PlacedOrderFragment placedOrderFragment = (PlacedOrderFragment) getFragmentManager()
                    .findFragmentByTag(PLACED_ORDER_FRAGMENT);

            if (placedOrderFragment != null && placedOrderFragment.isAdded()) {
                ft.remove(placedOrderFragment);
            }

            ft.commit();
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    public void removeTabDetailsFragment() {
        try {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            TabDetailsFragment tabDetailsFragment = (TabDetailsFragment) getFragmentManager()
                    .findFragmentByTag(TAB_DETAILS_FRAGMENT);

            if (tabDetailsFragment != null && tabDetailsFragment.isAdded()) {
                ft.remove(tabDetailsFragment);
            }

            ft.commit();
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }


    public void removeRateOrderFragment() {
        try {

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            RateOrderFragment rateOrderFragment = (RateOrderFragment) getFragmentManager()
                    .findFragmentByTag(RATE_ORDER_FRAGMENT);

            if (rateOrderFragment != null && rateOrderFragment.isAdded()) {
                ft.remove(rateOrderFragment);
            }

            ft.commit();
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Checked by the async callbacks so they leave the views alone after onDestroy
    boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        isDestroyed = true;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tabNotificationReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(konotorBroadcastReceiver);
        UserLoginNotifier.unregister(this);
        super.onDestroy();
    }


    @Override
    public void onSubmitClicked(EnterReviewViewData data) {
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", 2333);
        bundle.putString("review", data.getReviewText());
        bundle.putDouble("rating", data.getRating());
        bundle.putString("review_uuid", String.valueOf(UUID.randomUUID()));
        bundle.putString("res_name", data.getRestaurantName());
        bundle.putInt("res_id", data.getRestaurantId());
        bundle.putSerializable("restaurant", data.getRestaurantCompact());
        bundle.putBoolean(HARD_PROMPT_TWO, true);

        if (wasStartedFromMyAccountFragment()) {
            finishActivity(data, ReviewActionType.PUBLISH_REVIEW);
        } else {
            if (ZUtil.isUserLoggedIn(this)) {
                silentPostReview(this, bundle);
                finish();
            } else {
                tempBundle = bundle;
                shouldRetry = true;
            }
        }
    }

    @Override
    public void onDoLaterClicked(EnterReviewViewData data) {
        if (wasStartedFromMyAccountFragment()) {
            finishActivity(data, ReviewActionType.SAVE_DRAFT);
        } else {
            saveDraft(data);
            finish();
        }
    }

    @Override
    public void onCharacterLimitError() {
        Toast.makeText(this, ResourceUtils.getString(R.string.review_not_long_enough), Toast.LENGTH_SHORT).show();
    }


    void finishActivity(EnterReviewViewData data, ReviewActionType type) {
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra(REVIEW_DATA, data);
            intent.putExtra(REVIEW_ACTION, type);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
        }
    }

    public enum ReviewActionType {
        SAVE_DRAFT,
        PUBLISH_REVIEW
    }

    @Override
    public void saveDraft(EnterReviewViewData data) {
        OrderSDK.getInstance().saveDraftFromPlacedOrderFragment(data);
    }

    @Override
    public void silentPostReview(Activity activity, Bundle bundle) {
        OrderSDK.getInstance().postReviewFromOrder(activity, bundle);
    }

    @Override
    public void onClickReviewView() {

    }

    @Override
    public void onBackPressedKeyboard() {

    }

}
