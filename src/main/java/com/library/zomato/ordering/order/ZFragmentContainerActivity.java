/*
 * Hosts many ordering screens in one container. onCreate picks the screen whose key comes first in
 * KEYS with a true boolean extra and shows it with no back-stack entry; show stacks later screens
 * under an entry named by their key. That name is what lets showTitle restore the right action-bar
 * title after a pop or a rebuild, since the fragment manager restores the screens itself. While
 * alive, the activity passes order pushes to an OrderStatusFragment in the container and forwards
 * the results it receives to whichever screen is there.
 */
package com.library.zomato.ordering.order;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.payments.PaymentsFragment;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.wallets.ZWalletFragment;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.util.ResourceUtils;

/**
 * Opens one ordering screen, chosen by a boolean extra named after it (for example
 * "PaymentDetailsFragment" = true), and hands it the launch extras as its arguments; a screen may
 * open the next step of its flow on top (show). The back key and results from later screens go to
 * the screen shown first.
 */
public class ZFragmentContainerActivity extends BaseAppCompactActivity {

    /**
     * Every screen shown here is added under this tag; this class itself finds screens by the
     * container id R.id.fragment.
     */
    public static final String FRAGMENT_TAG = "ZFragmentContainerFragment";

    /** The screens' keys, as the callers put them. */
    private static final String[] KEYS = {"PaymentDetailsFragment", "OrderStatusFragment", "ChatInitiationFragment",
            "AddressSelectionFragment", "InFlowAddressSelectionFragment", "VendorSavedAddressesFragment", "UserAddressesFragment",
            "PickupDetailsFragment", "AgeVerificationFragment", "BlockerFragment", "FieldExecutiveMapFragment", "OrderHistoryFragment",
            "FavoriteOrdersFragment", "ZWalletFragment", "LoyaltyRestaurantsFragment", "ReferralFragment"};

    /**
     * The key this activity was launched with; showTitle falls back to it when the back stack is
     * empty.
     */
    private String launchKey;

    /** An order's push, as the ordering screens hear it, goes to the open orders shown here (as PlacedOrderActivity hands it to its fragments). */
    private final BroadcastReceiver tabNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a status screen that is currently attached gets the push; other screens ignore
            // it.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
            if (fragment instanceof OrderStatusFragment && fragment.isAdded()) {
                ((OrderStatusFragment) fragment).pushReceived((TabNotification) intent.getSerializableExtra("tabNotification"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_fragment_container);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // The first matching key in KEYS order wins: with both "PaymentDetailsFragment" and
        // "ReferralFragment" true, the payment screen opens.
        String key = null;
        for (String name : KEYS) {
            if (extras.getBoolean(name, false)) {
                key = name;
                break;
            }
        }
        // With no key set to true there is nothing to show, so the activity closes at once.
        if (key == null) {
            finish();
            return;
        }
        launchKey = key;
        // Pushes arrive as local broadcasts with the action "gcm-push-tab-notification"; the
        // registration lasts until onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tabNotificationReceiver, new IntentFilter("gcm-push-tab-notification"));
        // On a fresh start the launch extras become the first screen's arguments; after a rebuild
        // the fragment manager has already restored the screens and their back stack, so only the
        // title is set again.
        if (savedInstanceState == null) {
            show(key, extras, false);
        } else {
            showTitle();
        }
    }

    /** Opens the screen of the key with the arguments, on top of the one shown (back returns to it). */
    public void show(String key, Bundle args) {
        show(key, args, true);
    }

    /**
     * The new screen replaces the one in the container. With onTop, a back-stack entry named by
     * the key is added, so back brings the previous screen back; the first screen gets none, so
     * back from it leaves the activity.
     */
    private void show(String key, Bundle args, boolean onTop) {
        Fragment fragment = fragmentOf(key);
        fragment.setArguments(args);
        setUpActionBar(titleOf(key));
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, FRAGMENT_TAG);
        if (onTop) {
            transaction.addToBackStack(key);
        }
        transaction.commit();
    }

    /**
     * Each key in KEYS maps to its screen; among those keys, only "ReferralFragment" reaches the
     * default case.
     */
    private static Fragment fragmentOf(String key) {
        switch (key) {
            case "PaymentDetailsFragment":
                return new PaymentsFragment();
            case "OrderStatusFragment":
                return new OrderStatusFragment();
            case "ChatInitiationFragment":
                return new ChatInitiationFragment();
            case "AddressSelectionFragment":
                return new AddressSelectionFragment();
            case "InFlowAddressSelectionFragment":
                return new InFlowAddressSelectionFragment();
            case "VendorSavedAddressesFragment":
                return new VendorSavedAddressesFragment();
            case "UserAddressesFragment":
                return new UserAddressesFragment();
            case "PickupDetailsFragment":
                return new PickupDetailsFragment();
            case "AgeVerificationFragment":
                return new AgeVerificationFragment();
            case "BlockerFragment":
                return new BlockerFragment();
            case "FieldExecutiveMapFragment":
                return new FieldExecutiveMapFragment();
            case "OrderHistoryFragment":
                return new OrderHistoryFragment();
            case "FavoriteOrdersFragment":
                return new FavoriteOrdersFragment();
            case "ZWalletFragment":
                return new ZWalletFragment();
            case "LoyaltyRestaurantsFragment":
                return new LoyaltyRestaurantsFragment();
            default:
                return new ReferralFragment();
        }
    }

    /**
     * Titles use the same keys and default; the two in-flow address keys share one title.
     */
    private static String titleOf(String key) {
        switch (key) {
            case "PaymentDetailsFragment":
                return ResourceUtils.getString(R.string.complete_payment);
            case "OrderStatusFragment":
                return ResourceUtils.getString(R.string.order_status_2);
            case "ChatInitiationFragment":
                return ResourceUtils.getString(R.string.ordersdk_chat_with_us);
            case "AddressSelectionFragment":
                return ResourceUtils.getString(R.string.checkout_delivery_details);
            case "InFlowAddressSelectionFragment":
            case "VendorSavedAddressesFragment":
                return ResourceUtils.getString(R.string.select_address);
            case "UserAddressesFragment":
                return ResourceUtils.getString(R.string.ordering_drawer_addresses);
            case "PickupDetailsFragment":
                return ResourceUtils.getString(R.string.checkout_pickup_details);
            case "AgeVerificationFragment":
                return ResourceUtils.getString(R.string.checkout_verify_age);
            case "BlockerFragment":
                return ResourceUtils.getString(R.string.checkout_blocked_title);
            case "FieldExecutiveMapFragment":
                return ResourceUtils.getString(R.string.checkout_track_order);
            case "OrderHistoryFragment":
                return ResourceUtils.getString(R.string.ordering_drawer_order_history);
            case "FavoriteOrdersFragment":
                return ResourceUtils.getString(R.string.ordering_drawer_favorite_orders);
            case "ZWalletFragment":
                return ResourceUtils.getString(R.string.payment_credits);
            case "LoyaltyRestaurantsFragment":
                return ResourceUtils.getString(R.string.ordering_drawer_stamps);
            default:
                return ResourceUtils.getString(R.string.ordering_drawer_referral);
        }
    }

    /** The title of the screen on top. */
    private void showTitle() {
        // The newest back-stack entry's name is the key of the screen on top; with no entries, it
        // is the launch screen.
        int shown = getFragmentManager().getBackStackEntryCount();
        setUpActionBar(titleOf(shown > 0 ? getFragmentManager().getBackStackEntryAt(shown - 1).getName() : launchKey));
    }

    private void setUpActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // The screen on top gets the back key first and consumes it by returning true.
        if (fragment instanceof ZomatoFragment && ((ZomatoFragment) fragment).onBackPressed()) {
            return;
        }
        // Otherwise the newest stacked screen is popped at once, so showTitle reads the stack
        // after the pop; with nothing to pop, the activity handles back itself.
        if (getFragmentManager().getBackStackEntryCount() > 0 && getFragmentManager().popBackStackImmediate()) {
            showTitle();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tabNotificationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results this activity receives are passed on to the screen currently in the container,
        // if there is one.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
