/*
 * Runs the whole delivery-ordering screen: it reads launch extras or saved state into fields,
 * fetches menu info through GetDeliveryMenuInfoAsync, and initializeData then builds the cart from
 * the menus and from any order passed in before attaching the info, menu and cart fragments under
 * fixed tags. The fragments call back through the callback interfaces to add or remove items.
 * saveItemInOrder, removeItemFromOrder and decreaseSavedItemQuantity keep three copies of a count
 * in step: ZMenuItem quantities in mDeliveryMenus, OrderItem rows in mOrder's dishes, and rows in
 * cartCategories. Buy-one-get-one units are also tracked one per entry in mBogoSelectedItems, and
 * mOrder's bogo rows are rebuilt from that list. updateCart then recomputes the subtotal and drops
 * empty rows.
 */
package com.library.zomato.ordering.order.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.api.UploadManagerCallback;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.CartCategory;
import com.library.zomato.ordering.data.MakeOnlineOrderResponse;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderGroup;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.PreOrderSlot;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuCharge;
import com.library.zomato.ordering.data.ZMenuGroup;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.data.ZMenuTax;
import com.library.zomato.ordering.listeners.LocationChangedCallback;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.api.GetDeliveryMenuInfoAsync;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbackListener;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.viewholders.CartDeliveryDetailsViewHolder;
import com.library.zomato.ordering.treats.ZTreatsCustomDialog;
import com.library.zomato.ordering.utils.EnglishNumberToWords;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.bridge.BridgeMessage;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.models.TabNotification;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.library.payments.common.CurrencyFormatter;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity to handle the entire User flow for Delivery Orders
 */
public class DeliveryMenuActivity extends BaseAppCompactActivity implements UploadManagerCallback, LocationChangedCallback,
        CartFragmentCallbacks, DeliveryMenuActivityCallbacks, DeliveryMenuActivityDataCallbacks {
    /**
     * When true, navigateToFragment hands off to proceedToRestaurantMenu instead of stopping at
     * the info fragment. It is read from the SHOW_MENU_DIRECTLY extra and forced to true when
     * onActivityResult rebuilds the menu after a place-order error.
     */
    private boolean mShowMenuDirectly = false;
    protected int width, height;
    protected LayoutInflater mInflater;
    public static final String SHOW_MENU_DIRECTLY = "showMenuDirectly";
    /**
     * Fragment tags: IMF_TAG for DeliveryInfoFragment, DMF_TAG for DeliveryMenuFragment and
     * CART_FRAGMENT_TAG for CartFragment. The fragment-manager lookups in this class use these
     * strings, so fragments restored after recreation are only found again if the tags stay
     * unchanged.
     */
    public static final String IMF_TAG = "IMF";
    public static final String DMF_TAG = "DMF";
    public static final String CART_FRAGMENT_TAG = "CartFragment";
    boolean destroyed = false;
    final String TAG = "DeliveryMenuActivity";
    Context mContext;
    /**
     * Starts true and is set false in initializeData when the restaurant reports it isn't
     * delivering now. While false, the treats free dish is kept out of the suggestions section,
     * both in makeOrderFromAvailableOrder and in initializeData.
     */
    boolean mIsDeliveringNow = true;
    View actionBarCustomView;

    /**
     * Results for REQUEST_CODE_VERIFY_AGE are consumed in onActivityResult and not passed on.
     * Results for REQUEST_CODE_PLACE_ORDER are handled there and then also forwarded to the added
     * fragments, like other request codes.
     */
    public static int REQUEST_CODE_SELECT_ADDRESS = 977;
    public static final int REQUEST_CODE_PLACE_ORDER = 911;
    public static final int REQUEST_CODE_VERIFY_AGE = 129;

    /**
     * Holds either the saved instance state or the intent extras, whichever onCreate picked. The
     * same bundle is set as arguments on each info, menu and cart fragment this activity creates.
     */
    private Bundle mBundle;
    private boolean mSearchCalled = false;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * When true, navigateToFragment goes straight to the menu fragment and skips the cart
     * fragment, and hideAddressContainerForPickupOrVendor hides the address selector.
     */
    private boolean isPreAddress;
    private String vendorAuthKey;
    private int vendorId;
    /**
     * Menu item ids kept as strings, because they are compared with String.valueOf(item id). When
     * the extra array is non-null, mType is forced to "express".
     */
    private ArrayList<String> expressItems;
    private String mType;
    private boolean isReordering = false;
    public static final String INJECTED_FROM_CONSUMER = "injected_from_consumer";
    private int resId;
    /**
     * The live cart. Its dishes list holds OrderItem rows, its taxes and charges are replaced on
     * each initializeData, and updateCart writes the computed subtotal into the first subtotal2
     * entry.
     */
    Order mOrder = new Order();
    /**
     * An order passed in, or returned by the fetch, that makeOrderFromAvailableOrder copies into
     * mOrder. When it holds dishes, checkForSavedCart is false.
     */
    Order availableOrder = new Order();
    /**
     * Sections of the cart screen, each holding OrderItem rows. saveItemInOrder puts the same
     * OrderItem instance into mOrder's dishes and into one category, so quantity changes made
     * through isExisting show in both. The last category is the suggestions section whenever one
     * was appended.
     */
    private ArrayList<CartCategory> cartCategories = new ArrayList<>();
    /**
     * Address and subzone are kept mutually exclusive. Choosing an address with id above 0 clears
     * the subzone, and choosing a subzone sets this to null, in setDataFromBundle, initializeData,
     * locationChanged and addressChanged.
     */
    UserAddress userSelectedAddress = new UserAddress();
    private int mDeliverySubzoneId;
    private ArrayList<DeliverySubzone> deliverySubzones;
    private DeliverySubzone mDeliverySubzone = new DeliverySubzone();
    private int cityId;
    /**
     * An empty value means no mode was chosen. initializeData shows the pickup-or-delivery dialog
     * only in that case and only when both modes exist; otherwise it adopts the server's mode or
     * "delivery".
     */
    private String mPreferredMode = "";

    /**
     * Menus from the last fetch. The quantity on each ZMenuItem here is what the menu list shows
     * as added, so every add or remove also updates these through updateMenuItemQuantity or
     * setQuantityOfSameItems.
     */
    private ArrayList<ZMenu> mDeliveryMenus = new ArrayList<>();

    private UserLoggedInCallback mUserLoggedInCallBack;
    private OrderSDK orderSDK;

    /**
     * Filled from string resources in onCreate. showToastOnSuccessfullyAddingBogoItemsPair picks
     * one at random.
     */
    private String[] bogoAddedAdjectives;

    private ZMenuInfo deliveryMenuInfo;
    /**
     * originalMenuInfo keeps the menu info from the last fetch. onActivityResult clones it into
     * clonedMenuInfo to rebuild the cart from scratch after a place-order error.
     */
    private ZMenuInfo originalMenuInfo;
    private ZMenuInfo clonedMenuInfo;
    private ArrayList<ZMenu> mClonedDeliveryMenus = new ArrayList<>();
    private boolean injectedFromConsumer = false;
    private boolean isCurrencySuffix;
    private String currency = "";
    private boolean showSuggestedItems = false;
    private String suggestedItemIds = "";
    /**
     * One entry per unit of a buy-one-get-one item, each a quantity-1 clone. After sorting by unit
     * cost, assignBogoDishesOutOfSelectedBogoItems labels the entries alternately "dish" and
     * "bogo_dish". An odd size means one unit is still waiting for its partner, which drives the
     * banner.
     */
    ArrayList<OrderItem> mBogoSelectedItems = new ArrayList<>();
    /**
     * Set by the login callback, possibly while the activity is in the background. onResume
     * reloads the menu info when it sees the flag and then clears it.
     */
    boolean mUserLoggedInCallbackReceived = false;
    /**
     * Makes sure the first-dish event is sent at most once per activity instance;
     * doFirstItemAddedTracking sets it before sending.
     */
    private boolean mFirstItemAlreadyTracked = false;
    /**
     * 0 until the cart-build-time event has been sent, then 1. This keeps repeated cart openings
     * from sending it again.
     */
    private int isCartBuildTimeSent = 0;
    private String queryParams = "";
    /**
     * The free dish of a treats plan, if the menu has one. It is auto-added with quantity 1 when a
     * plan is added, and updateCart leaves one unit of it out of the subtotal when treats apply.
     */
    private ZMenuItem treatsFreeDishItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ordering_delivery_menu_layout);

        // Must be filled before any item can be added, because the pair toast indexes into this
        // array.
        bogoAddedAdjectives = new String[]{
                getResources().getString(R.string.bogo_sweet),
                getResources().getString(R.string.bogo_super),
                getResources().getString(R.string.bogo_woohoo),
                getResources().getString(R.string.bogo_awesome),
                getResources().getString(R.string.bogo_congrats)
        };

        mContext = this;
        isPreAddress = false;
        mType = "";


        //Fetching an instance of OrderSDK
        orderSDK = OrderSDK.getInstance();
        // Registers for location changes; onDestroy removes the callback again, as it does for
        // UploadManager and the login notifier.
        orderSDK.addLocationChangedCallback(this);

        //Setting up a callback which would let us know when the user has logged in
        if (!ZUtil.isUserLoggedIn(mContext)) {
            setUpUserLoggedInCallBack();
        }
        UploadManager.addCallback(this);
        // On translucent-status-bar devices the black bar is then overridden with a transparent
        // color and immersive mode.
        setStatusBarColor(R.color.color_black);
        if (DeviceUtils.isTranslucentStatusBarSupported()) {
            UiUtils.enableImmersiveMode(getWindow(), this);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
        }
        // initialise screen height , width
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        //Fetching the SharedPreference Instance
        prefs = getApplicationContext().getSharedPreferences("application_settings", MODE_PRIVATE);
        //Fetching the shared Preference Editor
        editor = prefs.edit();

        //Fetching the arguments passed
        if (savedInstanceState != null && savedInstanceState.containsKey("savedState")) {
            mBundle = savedInstanceState;
        } else {
            mBundle = getIntent().getExtras();
        }

        //Fetching the data passed
        setDataFromBundle(mBundle);

        loadDeliveryMenuInfoAsync(true);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Reads each known key only if present, so missing keys keep the field defaults. A null bundle
     * sets nothing: checkForSavedCart then stays false and the subzone stays 0.
     */
    private void setDataFromBundle(Bundle mBundle) {
        if (mBundle != null) {
            if (mBundle.containsKey("is_pre_address")) {
                isPreAddress = mBundle.getBoolean("is_pre_address", false);
            }
            if (mBundle.containsKey("auth_key")) {
                vendorAuthKey = mBundle.getString("auth_key", "");
            }
            if (mBundle.containsKey("vendor_id")) {
                vendorId = mBundle.getInt("vendor_id");
            }
            if (mBundle.containsKey("type")) {
                mType = mBundle.getString("type", "");
            }
            // The "expressItem" array is copied into a list. mType becomes "express" only when the
            // array is non-null, overriding any "type" extra read just above.
            if (mBundle.containsKey("expressItem")) {
                String[] expressItemsArr = mBundle.getStringArray("expressItem");
                expressItems = new ArrayList<>();
                if (expressItemsArr != null) {
                    for (int i = 0; i < expressItemsArr.length; i++) {
                        expressItems.add(expressItemsArr[i]);
                    }
                    mType = "express";
                }
            }

            if (mBundle.containsKey("isReordering")) {
                isReordering = mBundle.getBoolean("isReordering", false);
            }
            if (mBundle.containsKey(SHOW_MENU_DIRECTLY)) {
                mShowMenuDirectly = mBundle.getBoolean(SHOW_MENU_DIRECTLY);
            }
            if (mBundle.containsKey("res_id")) {
                resId = mBundle.getInt("res_id");
            }

            // Only the key's presence matters; its value isn't read. It makes onBackPressed finish
            // the activity directly.
            if (mBundle.containsKey(DeliveryMenuActivity.INJECTED_FROM_CONSUMER)) {
                injectedFromConsumer = true;
            }
            // Precedence is selectedAddress, then addressId, then deliverySubzoneId. An address
            // with id above 0 resets the subzone id to 0 so the fetch uses the address.
            if (mBundle.containsKey("selectedAddress")) {
                userSelectedAddress = (UserAddress) mBundle.getSerializable("selectedAddress");
                if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                    //If delivery address is selected
                    userSelectedAddress.setIsSelected(true);
                    mDeliverySubzoneId = 0;
                }
            } else if (mBundle.containsKey("addressId")) {
                userSelectedAddress = new UserAddress();
                userSelectedAddress.setId(mBundle.getInt("addressId"));
                if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                    //If delivery address is selected
                    mDeliverySubzoneId = 0;
                }
            } else if (mBundle.containsKey("deliverySubzoneId")) {
                mDeliverySubzoneId = mBundle.getInt("deliverySubzoneId");
                // Choosing a subzone drops the address, which keeps the two mutually exclusive.
                userSelectedAddress = null;
            }
            // Falls back to the OrderSDK's current subzone when neither an address with id of at
            // least 1 nor a subzone of at least 1 was given. Example: an "addressId" extra of 0
            // leaves address id 0 and subzone 0, so orderSDK.deliverySubzoneId is used.
            if ((userSelectedAddress == null || userSelectedAddress.getId() < 1) && mDeliverySubzoneId < 1) {
                mDeliverySubzoneId = orderSDK.deliverySubzoneId;
            }
            if (mBundle.containsKey("preferred_mode")) {
                mPreferredMode = mBundle.getString("preferred_mode", "");
            }
            // A passed-in order already describes the cart, so the fetch is told not to look for a
            // saved cart; otherwise it should.
            if (mBundle.containsKey("availableOrder")) {
                checkForSavedCart = false;
                availableOrder = (Order) mBundle.getSerializable("availableOrder");
            } else {
                checkForSavedCart = true;
            }
            if (mBundle.containsKey("event_id")) {
                mPreOrderEventId = mBundle.getInt("event_id");
            }
            if (mBundle.containsKey(ZUtil.QUERY_PARAMS)) {
                queryParams = mBundle.getString(ZUtil.QUERY_PARAMS);
            }
        }
    }

    /**
     * The callback only sets a flag, and the reload is deferred to onResume. This way the refetch
     * runs while the activity is in the foreground, not from whatever thread or state the notifier
     * calls from.
     */
    private void setUpUserLoggedInCallBack() {
        //Setting up a callback for when the user logs in
        mUserLoggedInCallBack = new UserLoggedInCallback() {
            @Override
            public void userHasLoggedIn() {
                mUserLoggedInCallbackReceived = true;
            }
        };
        UserLoginNotifier.register(mUserLoggedInCallBack);
    }

    /**
     * Sent with the fetch request and exposed through isCheckForSavedCart. It is true when no
     * "availableOrder" extra was given.
     */
    protected boolean checkForSavedCart;

    /**
     * Packs the current selection fields into the request bundle, so a retry or a mode change
     * re-sends the latest mode, address and subzone. Offline, it shows NoContentView type 0 whose
     * refresh button calls this again with the same shouldNavigate.
     */
    private void loadDeliveryMenuInfoAsync(final boolean shouldNavigate) {
        if (ApiParams.isNetworkAvailable(mContext)) {
            Bundle bundle = new Bundle();
            bundle.putInt("resId", resId);
            bundle.putString("mPreferredMode", mPreferredMode);
            bundle.putBoolean("isPreAddress", isPreAddress);
            bundle.putSerializable("userSelectedAddress", userSelectedAddress);
            bundle.putInt("mDeliverySubzoneId", mDeliverySubzoneId);
            bundle.putBoolean("checkForSavedCart", checkForSavedCart);
            bundle.putString("mType", mType);
            bundle.putSerializable("availableOrder", availableOrder);
            bundle.putInt("event_id", mPreOrderEventId);
            // The query-params key is added only when non-blank, so the fetch can tell "none" from
            // an empty string.
            if (!StringUtils.isBlank(queryParams)) {
                bundle.putString(ZUtil.QUERY_PARAMS, queryParams);
            }
            new GetDeliveryMenuInfoAsync(this) {

                @Override
                protected void asyncStarted() {
                    findViewById(R.id.delivery_menu_loader).setVisibility(View.VISIBLE);
                    findViewById(R.id.no_content_view).setVisibility(View.GONE);
                }

                @Override
                protected void asyncFinished(ZMenuInfo menuInfo, Order order) {
                    // The activity may have finished while the fetch ran. In that case the result
                    // is dropped, instead of touching views or fragments of a dead activity.
                    if (!DeviceUtils.isActivityInvalid(DeliveryMenuActivity.this)) {
                        // Keeps the async task's cloned menu info as the pristine copy that
                        // onActivityResult clones again to rebuild after an order error.
                        originalMenuInfo = clonedDeliveryMenuInfo;
                        findViewById(R.id.delivery_menu_loader).setVisibility(View.GONE);
                        initializeData(menuInfo, order, shouldNavigate);
                    }
                }
            }.startAsync(bundle);
        } else {
            NoContentView mNoContentView = (NoContentView) findViewById(R.id.no_content_view);
            mNoContentView.setVisibility(View.VISIBLE);
            mNoContentView.setNoContentViewType(0);
            mNoContentView.setOnRefreshClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View view) {
                    loadDeliveryMenuInfoAsync(shouldNavigate);
                }
            });
        }
    }


    /**
     * Method to fill up the mOrder object from the available order
     *
     * @param isOrderCreated - value returned when no order is created from the available order
     * @return - returns true if the order was created from available order so that proper navigation can happen
     */
    private boolean makeOrderFromAvailableOrder(boolean isOrderCreated) {
        // A null available order, or one without dishes, leaves mOrder untouched and returns the
        // passed-in flag unchanged.
        if (availableOrder != null) {
            ArrayList<OrderItem> mOrderDishes = availableOrder.getDishes();
            if (mOrderDishes != null && mOrderDishes.size() > 0) {
                //Clearing any already stored order item
                mOrder.getDishes().clear();

                OrderItem treatsOrderItem = new OrderItem();
                ArrayList<OrderItem> alwaysShowOrderItems = new ArrayList<>();

                if (mBogoSelectedItems == null) {
                    mBogoSelectedItems = new ArrayList<>();
                }
                // Splits the dishes three ways: the treats free dish is held aside, always-show
                // items are deferred to a suggestions section, and the rest are added.
                // updateMenuItemQuantity with action 2 adds the dish's full quantity to the
                // matching visible menu item and returns false when none exists. A dish whose item
                // has left the menu or is hidden is therefore dropped.
                for (OrderItem o : mOrderDishes) {
                    if (o.isTreatsFreeDish()) {
                        treatsOrderItem = o;
                    } else if (o.isAlways_show_on_checkout()) {
                        alwaysShowOrderItems.add(o);
                    } else if (updateMenuItemQuantity(o, 2)) {

                        // A buy-one-get-one dish enters mBogoSelectedItems once per unit as a
                        // quantity-1 clone; quantity 3 gives three entries. showToast is false, so
                        // prefilling shows no pair toast.
                        if (o.isBogoActive()) {
                            int quantity = o.getQuantity();
                            for (int i = 0; i < quantity; i++) {
                                OrderItem tempOrderItem = (OrderItem) o.clone();
                                tempOrderItem.setQuantity(1);
                                addToBogoSelectedItemsArray(tempOrderItem, false);
                            }
                        }
                        mOrder.getDishes().add(o);
                        // isExistingInCartCategories with action 1 adds the quantity to a matching
                        // row if one exists; only otherwise is the dish placed in the category of
                        // its parent menu.
                        if (!isExistingInCartCategories(o, 1, new OrderItem(), o.getQuantity(), false)) {
                            addOrderItemInCartCategory(o);
                        }
                    }
                }
                // Pricing and the rebuild of mOrder from the bogo list run after the loop, so
                // pairing sees every unit at once rather than half a cart.
                updateOrderItemTotalPriceInCartCategories();
                remakeMOrderUsingBogoSelectedItemsArray();
                // treatsOrderItem starts as an empty OrderItem. The item id check means it is only
                // used when a real treats dish was found, and only while the restaurant delivers
                // now.
                if (treatsOrderItem != null && treatsOrderItem.getItem_id() > 0 && mIsDeliveringNow) {
                    alwaysShowOrderItems.add(treatsOrderItem);
                }
                // Always-show items get a new trailing category whose id equals its index, the
                // size before adding. saveItemInOrder later relies on the last category being this
                // suggestions section.
                if (alwaysShowOrderItems.size() > 0 && cartCategories != null) {
                    this.showSuggestedItems = true;
                    CartCategory suggestedSection = new CartCategory();
                    suggestedSection.setCategoryId(cartCategories.size());
                    cartCategories.add(suggestedSection);
                    for (OrderItem o : alwaysShowOrderItems) {
                        if (updateMenuItemQuantity(o, 2)) {
                            if (o.isBogoActive()) {
                                int quantity = o.getQuantity();
                                for (int i = 0; i < quantity; i++) {
                                    OrderItem tempOrderItem = (OrderItem) o.clone();
                                    tempOrderItem.setQuantity(1);
                                    addToBogoSelectedItemsArray(tempOrderItem, false);
                                }
                            }
                            mOrder.getDishes().add(o);
                            if (!isExistingInCartCategories(o, 1, new OrderItem(), o.getQuantity(), false)) {
                                // Unlike the main loop, these rows go straight into the
                                // suggestions category rather than the category of their parent
                                // menu.
                                cartCategories.get(cartCategories.size() - 1).getOrderItems().add(o);
                            }
                        }
                    }
                }
                // Repeated because the suggestions loop may have added more bogo units and rows.
                updateOrderItemTotalPriceInCartCategories();
                remakeMOrderUsingBogoSelectedItemsArray();

                isOrderCreated = true;
            }
        }
        return isOrderCreated;
    }


    private void initializeData(ZMenuInfo deliveryMenuInfo, Order availableOrder, boolean shouldNavigate) {
        // The result is usable only with a restaurant id above 0 and a non-empty menu list.
        // Otherwise NoContentView type 1 is shown, with a refresh that refetches using the same
        // shouldNavigate.
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null && deliveryMenuInfo.getRestaurant().getId() > 0 && deliveryMenuInfo.getMenus() != null && !deliveryMenuInfo.getMenus().isEmpty()) {
            this.deliveryMenuInfo = deliveryMenuInfo;
            this.availableOrder = availableOrder;

            // With both pickup and delivery offered and no mode chosen, nothing is initialised.
            // The dialog sets the mode and refetches, and on that second pass the mode is
            // non-blank, so this branch is skipped.
            if (this.deliveryMenuInfo != null && this.deliveryMenuInfo.hasPickupMode() && this.deliveryMenuInfo.hasDeliveryMode() && (mPreferredMode == null || mPreferredMode.trim().length() < 1)) {
                //If both are present and no preferred mode was passed
                chooseDeliveryMode(shouldNavigate);
                return;
            }


            currency = this.deliveryMenuInfo.getCurrency();
            isCurrencySuffix = this.deliveryMenuInfo.isCurrencySuffix();
            // The server's preferred mode overrides the requested one; a blank value falls back to
            // "delivery".
            if (!StringUtils.isBlank(this.deliveryMenuInfo.getPreferredMode())) {
                mPreferredMode = this.deliveryMenuInfo.getPreferredMode();
            } else {
                mPreferredMode = "delivery";
            }

            // User contact details are persisted to shared preferences. "is_phone_verified" is
            // read back later by the analytics events. commit writes synchronously, so the values
            // are visible to readers right away.
            if (this.deliveryMenuInfo.getUser() != null) {
                if (this.deliveryMenuInfo.getUser().getDeliveryAlias() != null && this.deliveryMenuInfo.getUser().getDeliveryAlias().trim().length() > 0)
                    editor.putString("delivery_alias", this.deliveryMenuInfo.getUser().getDeliveryAlias());
                if (this.deliveryMenuInfo.getUser().get_phone() != null && this.deliveryMenuInfo.getUser().get_phone().trim().length() > 0) {
                    editor.putString("phone", this.deliveryMenuInfo.getUser().get_phone());
                    editor.putInt("phone_country_id", this.deliveryMenuInfo.getUser().getPhoneCountryId());
                }
                editor.putBoolean("is_phone_verified", this.deliveryMenuInfo.getUser().isPhoneVerified());
                editor.commit();
            }
            // When the restaurant isn't delivering now, the flag is cleared and a
            // "DELIVERY_UNAVAILABLE" tab notification for this restaurant id is broadcast.
            if (this.deliveryMenuInfo.getRestaurant() != null && this.deliveryMenuInfo.getRestaurant().getId() > 0 && !this.deliveryMenuInfo.getRestaurant().isDeliveringNow()) {
                mIsDeliveringNow = false;
                TabNotification notification = new TabNotification();
                notification.setType("delivery");
                notification.setStatus("DELIVERY_UNAVAILABLE");
                notification.setResId(resId + "");
                if (notification != null && notification.getType() != null && notification.getType().trim().length() > 0) {
                    ZUtil.sendTabBroadcast(mContext, notification);
                }
            }
            // The city id falls back from the menu info, to OrderSDK's city, to 1. Example: menu
            // city 0 and SDK city 0 give 1.
            cityId = this.deliveryMenuInfo.getCityId();

            if (cityId < 1) {
                cityId = orderSDK.city_id;
            }

            if (cityId < 1) {
                cityId = 1;
            }

            // Subzones are replaced only when the new list is non-empty, so an earlier list
            // survives a response without one.
            if (this.deliveryMenuInfo.getDeliverySubzones() != null && !this.deliveryMenuInfo.getDeliverySubzones().isEmpty()) {
                deliverySubzones = this.deliveryMenuInfo.getDeliverySubzones();
            }

            mDeliveryMenus = this.deliveryMenuInfo.getMenus();

            // Express flow: category 0 holds the express items, and a second category is created
            // lazily when the first non-express item is seen. saveItemInOrder indexes these two
            // positions directly. Both categories carry id 0.
            if (mType != null && mType.equals("express")) {
                cartCategories = new ArrayList<>();
                CartCategory cartCategory = new CartCategory();
                cartCategory.setCategoryId(0);
                cartCategories.add(cartCategory);

                ArrayList<ZMenuItem> menuItemArrayList = new ArrayList<>();

                for (ZMenu zMenu : mDeliveryMenus) {
                    for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                        for (ZMenuItem zMenuItem : zMenuCategory.getItems()) {
                            if (!expressItems.contains(String.valueOf(zMenuItem.getId()))) {
                                /**
                                 * Updating categories so that we have breadcrumbs
                                 */
                                if (cartCategories.size() == 1) {
                                    cartCategory = new CartCategory();
                                    cartCategory.setCategoryId(0);
                                    cartCategories.add(cartCategory);
                                }
                                menuItemArrayList.add(zMenuItem);
                            } else {
                                // Express items are saved at once with isContentSyncForPlans true,
                                // which makes their quantity 1.
                                saveItemInOrder(zMenuItem, true);
                            }
                        }
                    }
                }

                // Non-express items are saved after the loop, with whatever quantity their menu
                // item holds, so express rows come first in mOrder's dishes.
                for (ZMenuItem zMenuItem : menuItemArrayList) {
                    /**
                     * Adding non express items
                     */
                    saveItemInOrder(zMenuItem, false);
                }
            } else {

                /**
                 * Filling up the cart categories
                 */
                cartCategories = this.deliveryMenuInfo.getCartCategories();
            }

            // Runs after cartCategories is set, because it writes rows into those categories.
            boolean isOrderCreated = makeOrderFromAvailableOrder(false);

            // Gathers menu items flagged always-show-on-checkout that aren't already ordered and
            // aren't already collected. Each passing item's id is prepended to suggestedItemIds;
            // ids 12 then 40 give "40,12,".
            if ((mType == null || !mType.equals("express")) && cartCategories != null && cartCategories.size() > 0) {

                ArrayList<ZMenuItem> alwaysShowItems = new ArrayList<>();

                for (ZMenu zMenu : mDeliveryMenus) {
                    for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                        for (ZMenuItem zMenuItem : zMenuCategory.getItems()) {
                            if (mOrder != null && mOrder.containsMenuItem(zMenuItem.getId())) {
                                continue;
                            }

                            if (!zMenuItem.isAlwaysShowOnCheckout() || zMenuItem.isPresentInThisMenu(alwaysShowItems)) {
                                continue;
                            }

                            if (zMenuItem.getGroups() != null && !zMenuItem.getGroups().isEmpty()) {
                                // A customizable item is replaced by one with default options
                                // selected and their prices added, so the suggested row carries a
                                // valid choice set.
                                alwaysShowItems.add(fetchDefaultSelectionForCustomizableItem(zMenuItem));
                            } else {
                                if (zMenuItem.isTreatsFreeDish()) {
                                    treatsFreeDishItem = zMenuItem;
                                } else {
                                    alwaysShowItems.add(zMenuItem);
                                }
                            }

                            suggestedItemIds = zMenuItem.getId() + "," + suggestedItemIds;
                        }
                    }
                }
                // for treats
                ZMenuItem treatsFreeMenuItemFromMenus = getTreatsFreeMenuItemFromMenus();
                if (treatsFreeMenuItemFromMenus != null && treatsFreeMenuItemFromMenus.getId() > 0) {
                    treatsFreeDishItem = treatsFreeMenuItemFromMenus;
                }
                if (treatsFreeDishItem != null && treatsFreeDishItem.getId() > 0 && !mOrder.containsMenuItem(treatsFreeMenuItemFromMenus.getId()) && mIsDeliveringNow) {
                    alwaysShowItems.add(treatsFreeDishItem);
                }


                // The suggestions section is appended as the last category, with its index as id.
                // Items are saved with their menu quantity, so a suggestion not yet added sits in
                // mOrder as a 0-quantity row. updateCart keeps such rows because they are
                // always-show.
                if (alwaysShowItems.size() > 0) {
                    this.showSuggestedItems = true;
                    CartCategory suggestedSection = new CartCategory();
                    suggestedSection.setCategoryId(cartCategories.size());
                    cartCategories.add(suggestedSection);

                    for (ZMenuItem zMenuItem : alwaysShowItems) {
                        // When treats apply and the free dish isn't ordered yet, its quantity is
                        // raised by 1 before saving, so it enters the cart as added.
                        // setQuantityOfSameItems copies that count to other listings of the same
                        // item.
                        if (zMenuItem.isTreatsFreeDish() && shouldAutoAddTreatDish(zMenuItem.getId())) {
                            zMenuItem.setQuantity(zMenuItem.getQuantity() + 1);
                            setQuantityOfSameItems(zMenuItem);
                        }
                        saveItemInOrder(zMenuItem, false);
                    }

                    AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                            .eventName("O2AlwaysShowItemsVisibleOnCheckout")
                            .firstValue(suggestedItemIds)
                            .build());
                }
            }

            // A server-chosen address takes precedence over a subzone. An address with id above 0
            // is marked selected and clears the subzone object.
            if (this.deliveryMenuInfo != null) {
                if (this.deliveryMenuInfo.getUserSelectedAddress() != null) {
                    //If default user Address is selected
                    userSelectedAddress = this.deliveryMenuInfo.getUserSelectedAddress();
                    if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                        //If delivery address is selected
                        userSelectedAddress.setIsSelected(true);
                        mDeliverySubzone = null;
                    }
                } else {
                    //If subzone is selected
                    if (this.deliveryMenuInfo.getUserDeliverySubzone() != null) {
                        mDeliverySubzone = this.deliveryMenuInfo.getUserDeliverySubzone();
                        userSelectedAddress = null;
                    }
                }
            }

            // Taxes and charges replace any already in mOrder, as OrderItems.
            ArrayList<ZMenuTax> taxes = this.deliveryMenuInfo.getTaxes();
            // Cleared before refilling, so a reload replaces taxes and charges instead of
            // appending duplicates.
            mOrder.getTaxes().clear();
            for (ZMenuTax tax : taxes) {
                OrderItem orderItem = new OrderItem();
                orderItem.item_id = tax.getTaxId();
                orderItem.item_name = tax.getTaxName();
                orderItem.value = tax.getTaxValue();
                orderItem.type = tax.getTaxType();
                orderItem.is_percentage = tax.isPercentage();
                mOrder.getTaxes().add(orderItem);
            }

            ArrayList<ZMenuCharge> charges = this.deliveryMenuInfo.getCharges();
            mOrder.getCharges().clear();
            for (ZMenuCharge charge : charges) {
                OrderItem orderItem = new OrderItem();
                orderItem.item_id = charge.getId();
                orderItem.item_name = charge.getName();
                orderItem.value = charge.getValue();
                orderItem.type = charge.getType();
                orderItem.is_percentage = charge.isPercentage();
                mOrder.getCharges().add(orderItem);
            }
            // Navigation happens only after the order, categories, taxes and charges are complete,
            // so fragments created here read finished data.
            navigateToFragment(isOrderCreated);
        } else {
            NoContentView mNoContentView = (NoContentView) findViewById(R.id.no_content_view);
            mNoContentView.setVisibility(View.VISIBLE);
            mNoContentView.setNoContentViewType(1);
            mNoContentView.setOnRefreshClickListener(new RefreshClickListener() {
                @Override
                public void onClick(View v) {
                    loadDeliveryMenuInfoAsync(shouldNavigate);
                }
            });
        }
    }

    /**
     * Scans menus, categories and items in order and returns the first treats free dish, or null
     * when the menu has none.
     */
    private ZMenuItem getTreatsFreeMenuItemFromMenus() {
        for (ZMenu zMenu : mDeliveryMenus) {
            for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                for (ZMenuItem zMenuItem : zMenuCategory.getItems()) {
                    if (zMenuItem.isTreatsFreeDish()) {
                        return zMenuItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Condition for Auto add of free dish item in cart
     * Treats should be applicable and the item should not be present in cart
     */
    private boolean shouldAutoAddTreatDish(int id) {
        return this.isTreatsApplicable() && (mOrder == null ||  !mOrder.containsMenuItem(id));
    }

    //Method to fetch the default customisations
    private ZMenuItem mCustomizableItemWithDefaults;

    /**
     * Builds a new ZMenuItem from the menu item. When it has groups, the item is marked selected,
     * because selectCustomizableItemDefaults only descends into selected items.
     */
    private ZMenuItem fetchDefaultSelectionForCustomizableItem(ZMenuItem zMenuItem) {
        mCustomizableItemWithDefaults = new ZMenuItem(zMenuItem, 0, true);

        if (mCustomizableItemWithDefaults != null && mCustomizableItemWithDefaults.getGroups() != null && mCustomizableItemWithDefaults.getGroups().size() > 0) {
            mCustomizableItemWithDefaults.setIsSelected(true);
            selectCustomizableItemDefaults(mCustomizableItemWithDefaults);
        }
        return mCustomizableItemWithDefaults;
    }

    //Method to recursively traverse the selections for Customizable Items.
    private void selectCustomizableItemDefaults(ZMenuItem zMenuItem) {
        // Recursion stops at items without an id above 0, without groups, or not selected.
        // Unselected options are therefore never expanded.
        if (zMenuItem != null && zMenuItem.getId() > 0 && zMenuItem.getGroups() != null && zMenuItem.getIsSelected()) {
            for (ZMenuGroup zMenuGroup : zMenuItem.getGroups()) {

                if (zMenuGroup.getItems() != null && !zMenuGroup.getItems().isEmpty()) {
                    // A group with minimum 0 forces no choice. Recursion visits every option, but
                    // the guard above returns at once for unselected ones.
                    if (zMenuGroup.getMin() == 0) {
                        for (ZMenuItem zMenuItem1 : zMenuGroup.getItems()) {
                            selectCustomizableItemDefaults(zMenuItem1);
                        }
                    } else {
                        // Counts existing selections. Below the minimum, every default option is
                        // selected first, and then the cheapest unselected options until the
                        // minimum is met. Example: minimum 2, none selected, one default: the
                        // default brings the count to 1, and the cheapest other option brings it
                        // to 2.
                        int counter = 0;
                        for (ZMenuItem zMenuItem2 : zMenuGroup.getItems()) {
                            if (zMenuItem2.getIsSelected()) {
                                counter++;
                            }
                        }

                        if (counter < zMenuGroup.getMin()) {
                            for (ZMenuItem zMenuItem2 : zMenuGroup.getItems()) {
                                if (zMenuItem2.isDefault()) {
                                    zMenuItem2.setIsSelected(true);
                                    counter++;
                                }
                            }

                            if (counter < zMenuGroup.getMin()) {
                                //Selecting the cheapest remaining items until the minimum is reached
                                ArrayList<ZMenuItem> tempZMenuItems = (ArrayList<ZMenuItem>) zMenuGroup.getItems().clone();
                                Collections.sort(tempZMenuItems, new Comparator<ZMenuItem>() {
                                    @Override
                                    public int compare(ZMenuItem lhs, ZMenuItem rhs) {
                                        if (lhs.getPrice() > rhs.getPrice()) {
                                            return +1;
                                        } else if (lhs.getPrice() < rhs.getPrice()) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });

                                for (ZMenuItem tempZMenuItem : tempZMenuItems) {
                                    for (ZMenuItem zMenuItem2 : zMenuGroup.getItems()) {
                                        if (tempZMenuItem.getId() == zMenuItem2.getId()) {
                                            if (!zMenuItem2.getIsSelected()) {
                                                zMenuItem2.setIsSelected(true);
                                                counter++;
                                                break;
                                            }
                                        }
                                    }
                                    // Checked after each sorted entry, so selection stops as soon
                                    // as the minimum is reached.
                                    if (zMenuGroup.getMin() == counter) {
                                        break;
                                    }
                                }
                            }

                        }

                        for (ZMenuItem zMenuItem1 : zMenuGroup.getItems()) {
                            if (zMenuItem1.getIsSelected()) {
                                selectCustomizableItemDefaults(zMenuItem1);
                            }
                        }

                    }

                    // Adds the price of each selected option to the top-level item's total.
                    // Example: total 200 with selected options of 30 and 0 becomes 230. Nested
                    // options add theirs through the recursion above.
                    for (ZMenuItem zMenuItem1 : zMenuGroup.getItems()) {
                        if (zMenuItem1.getIsSelected()) {
                            mCustomizableItemWithDefaults.setTotalPrice(mCustomizableItemWithDefaults.getTotalPrice() + zMenuItem1.getPrice());
                        }
                    }
                }
            }
        }

    }

    /**
     * The standard flow (not pre-address, not express, not reordering) opens DeliveryInfoFragment
     * first. The other flows go straight to DeliveryMenuFragment and make it activityCallbacks.
     * The cart fragment is then added hidden, unless the menu is shown directly.
     */
    private void navigateToFragment(boolean isOrderCreated) {
        if (!isPreAddress && (mType == null || !mType.equals("express")) && !isReordering) {
            //Launching the DeliveryInfoFragment if it is not added yet

            try {
                DeliveryInfoFragment mDeliveryInfoFragment = (DeliveryInfoFragment) getSupportFragmentManager().findFragmentByTag(IMF_TAG);
                // An info fragment that is already added is kept as it is, for example after the
                // post-login refetch.
                if (mDeliveryInfoFragment != null && mDeliveryInfoFragment.isAdded()) {

                } else {
                    mDeliveryInfoFragment = new DeliveryInfoFragment();
                    mDeliveryInfoFragment.setArguments(mBundle);
                    // commitAllowingStateLoss because this runs from the async completion and may
                    // come after the activity state was saved, where a plain commit throws.
                    getSupportFragmentManager().
                            beginTransaction().
                            add(R.id.delivery_menu_fragment_container, mDeliveryInfoFragment, IMF_TAG).
                            commitAllowingStateLoss();
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
            if (mShowMenuDirectly) {
                proceedToRestaurantMenu(mBundle);
                return;
            }
        } else {
            try {
                DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
                if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
                    // An attached menu fragment is reinitialised with the new data instead of
                    // being replaced.
                    mDeliveryMenuFragment.initState();
                } else {
                    mDeliveryMenuFragment = new DeliveryMenuFragment();
                    mDeliveryMenuFragment.setArguments(mBundle);
                    getSupportFragmentManager().
                            beginTransaction().
                            add(R.id.delivery_menu_fragment_container, mDeliveryMenuFragment, DMF_TAG).
                            commitAllowingStateLoss();

                }
                //ActivityCallback set up to allow fragment to interact back with the activity
                activityCallbacks = mDeliveryMenuFragment;
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
        //The cart fragment is loaded only when isPreAddress is false
        if (!isPreAddress) {
            if (mShowMenuDirectly) {
                proceedToRestaurantMenu(mBundle);
            } else if (getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG) == null) {
                try {
                    CartFragment mCartFragment = new CartFragment();
                    //Adding it to the ContainerLayout.
                    FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                            beginTransaction();
                    mfragmentTransaction.add(R.id.delivery_menu_fragment_container, mCartFragment, CART_FRAGMENT_TAG);
                    // The new cart fragment stays visible only for express, or when reordering
                    // created an order from the available one. Example: a reorder whose dishes
                    // were prefilled opens with the cart showing.
                    if ((!isOrderCreated || !isReordering) && (mType == null || !mType.equals("express"))) {
                        mfragmentTransaction.hide(mCartFragment);
                    }
                    mfragmentTransaction.commitAllowingStateLoss();
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }

    /**
     * Null until a menu fragment is attached; calls through it are guarded by null checks.
     */
    private DeliveryMenuFragmentCallbacks activityCallbacks;

    @Override
    public boolean saveItemInOrder(ZMenuItem menuItem, boolean isContentSyncForPlans) {
        // An age-restricted item with a positive minimum age and no birth date yet starts
        // verification and returns false without saving. onActivityResult saves the returned item
        // after verification.
        if (isItemAgeRestricted(menuItem) && mBirthDate == null && deliveryMenuInfo.getAgeLimitData() != null && deliveryMenuInfo.getAgeLimitData().getMinimumAge() > 0) {
            verifyAge(menuItem);
            return false;
        }

        //Creating an OrderItem from a MenuItem
        OrderItem mMyOrderItem = createOrderItemFromZMenuItem(menuItem, isContentSyncForPlans);
        OrderItem customizedOrderItem = new OrderItem();
        //Checking if the item is existing in the order
        boolean isExistingInOrder = isExisting(mMyOrderItem, 1, customizedOrderItem, menuItem.getQuantity() , isContentSyncForPlans);

        if (!isExistingInOrder) {
            if (isContentSyncForPlans) {
                mMyOrderItem.setQuantity(1);
            } else {
                mMyOrderItem.setQuantity(menuItem.getQuantity());
            }

            mOrder.getDishes().add(mMyOrderItem);

            // Express rows go to category 0 for express ids and category 1 for others. This needs
            // both categories, which initializeData creates when building the express cart.
            if (mType != null && mType.equals("express")) {
                if (expressItems != null) {
                    if (expressItems.contains(String.valueOf(menuItem.getId()))) {
                        cartCategories.get(0).getOrderItems().add(mMyOrderItem);
                    } else {
                        cartCategories.get(1).getOrderItems().add(mMyOrderItem);
                    }
                }
            } else {
                // Always-show items go into the trailing suggestions category. Others go into the
                // category whose id matches the cartCategoryId of the item's parent menu; when
                // none matches, the row exists in mOrder but in no category.
                if (mMyOrderItem.isAlways_show_on_checkout() && cartCategories.size() > 0) {
                    cartCategories.get(cartCategories.size() - 1).getOrderItems().add(mMyOrderItem);
                } else {
                    for (int i = 0; i < cartCategories.size(); i++) {
                        boolean isAdded = false;
                        for (ZMenu zMenu : deliveryMenuInfo.getMenus()) {
                            if (zMenu.getId() == menuItem.getParentMenuId()) {
                                if (cartCategories.get(i).getCategoryId() == zMenu.getCartCategoryId()) {
                                    cartCategories.get(i).getOrderItems().add(mMyOrderItem);
                                    isAdded = true;
                                    break;
                                }
                            }
                        }
                        if (isAdded) {
                            break;
                        }
                    }
                }
            }
        } else if (menuItem.isBogoActive()) {
            // An existing buy-one-get-one row also gets the added quantity in its cart-category
            // row.
            isExistingInCartCategories(mMyOrderItem, 1, new OrderItem(), menuItem.getQuantity() , isContentSyncForPlans);
        } else if (menuItem.isPlan()) {
            if (treatsFreeDishItem != null && treatsFreeDishItem.getId() > 0) {
                if (treatsFreeDishItem.getQuantity() == 0) {
                    if (saveItemInOrder(treatsFreeDishItem, true)) {
                        treatsFreeDishItem.setQuantity(1);
                        setQuantityOfSameItems(treatsFreeDishItem);
                        if (!StringUtils.isBlank(treatsFreeDishItem.getItemAutoAddToastMessage())) {
                            Toast.makeText(this, treatsFreeDishItem.getItemAutoAddToastMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (treatsFreeDishItem.getQuantity() > 0 && !StringUtils.isBlank(treatsFreeDishItem.getItemAutoAlreadyAddedToastMessage())) {
                    Toast.makeText(this, treatsFreeDishItem.getItemAutoAlreadyAddedToastMessage(), Toast.LENGTH_LONG).show();
                }
            }
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .eventName("O2TreatsPlanAddedToCart")
                    .firstValue(String.valueOf(resId))
                    .secondValue("O2MenuPage")
                    .build()
            );
        }

        // One quantity-1 clone per unit enters the bogo list, or one clone for a content sync.
        // Each addition re-sorts, relabels, reprices and rebuilds mOrder. An odd list size leaves
        // one unit unpaired, so the banner is shown under this item; an even size hides it.
        if (menuItem.isBogoActive()) {
            if (!isContentSyncForPlans) {
                for (int i = 0; i < mMyOrderItem.getQuantity(); i++) {
                    OrderItem tempOrderItem = (OrderItem) mMyOrderItem.clone();
                    tempOrderItem.setQuantity(1);
                    addToBogoSelectedItemsArray(tempOrderItem, true);
                    updateOrderItemTotalPriceInCartCategories();
                    remakeMOrderUsingBogoSelectedItemsArray();
                }
            } else {
                OrderItem tempOrderItem = (OrderItem) mMyOrderItem.clone();
                tempOrderItem.setQuantity(1);
                addToBogoSelectedItemsArray(tempOrderItem, true);
                updateOrderItemTotalPriceInCartCategories();
                remakeMOrderUsingBogoSelectedItemsArray();
            }
            if (mBogoSelectedItems != null && (mBogoSelectedItems.size() % 2 == 1)) {
                showBogoBannerUnderOrderItem(menuItem);
            } else {
                hideBogoBannerUnderOrderItems();
            }
        } else {
            // Non-bogo adds still rebuild mOrder, which also merges the bogo rows from the
            // selected list.
            remakeMOrderUsingBogoSelectedItemsArray();
        }
        sortCartItems();
        // A full cart refresh is needed only when a new row appeared; quantity changes reach the
        // cart through updateCart's data notification.
        if (!isExistingInOrder)

            refreshCartLayout();

        if (activityCallbacks != null) {
            activityCallbacks.refreshSearchAdapter();
            // When the fragment reports a non-zero summary state, the summary is shown; otherwise
            // updateCart recalculates the totals.
            if (activityCallbacks.isCartSummaryVisible() != 0) {
                activityCallbacks.showCartSummary();
            } else {
                updateCart();
            }
        }
        logCleverTapEventAddedToCart(menuItem, "OrderMenu");
        return true;
    }

    /**
     * For each selected option this records id, name, tax id and tag image, then recurses into the
     * option's own groups. Nested groups are therefore appended to the same top-level order item,
     * before their parent group. Groups without selections are skipped. Clearing the option's
     * selection after copying resets the menu item for the next customisation.
     */
    private static void addVariantsInOrderItemFromZMenuItem(ZMenuItem menuItem, OrderItem orderItem) {
        if (menuItem.getGroups() != null && !menuItem.getGroups().isEmpty()) {

            for (ZMenuGroup zMenuGroup : menuItem.getGroups()) {
                OrderGroup orderGroup = new OrderGroup();
                orderGroup.id = zMenuGroup.getId();
                orderGroup.name = zMenuGroup.getName();
                orderGroup.label = zMenuGroup.getLabel();
                orderGroup.setItems(new ArrayList<OrderItem>());
                for (ZMenuItem zMenuItem : zMenuGroup.getItems()) {
                    if (zMenuItem.getIsSelected()) {
                        OrderItem orderItem1 = new OrderItem();
                        orderItem1.item_id = zMenuItem.getId();
                        orderItem1.item_name = zMenuItem.getName();
                        orderItem1.tax_id = zMenuItem.getTaxId();
                        orderItem1.itemTagImageUrl = zMenuItem.getItemTagImageUrl();
                        orderGroup.getItems().add(orderItem1);

                        addVariantsInOrderItemFromZMenuItem(zMenuItem, orderItem);
                        zMenuItem.setIsSelected(false);
                    }
                }
                if (orderGroup.getItems().size() > 0) {
                    orderItem.getGroups().add(orderGroup);
                }
            }
        }
    }


    /**
     * The unit cost is the menu item's total price, which includes selected option prices. The
     * total is quantity times unit cost; quantity 2 at 230 gives 460. A content sync fixes the
     * quantity at 1.
     */
    public static OrderItem createOrderItemFromZMenuItem(ZMenuItem menuItem, boolean isContentSyncForPlans) {
        OrderItem mMyOrderItem = new OrderItem();
        mMyOrderItem.item_id = menuItem.getId();
        mMyOrderItem.item_name = menuItem.getName();
        if (!isContentSyncForPlans) {
            mMyOrderItem.quantity = menuItem.getQuantity();
        } else {
            mMyOrderItem.quantity = 1;
        }
        mMyOrderItem.unit_cost = menuItem.getTotalPrice();
        mMyOrderItem.total_cost = mMyOrderItem.quantity * mMyOrderItem.unit_cost;
        mMyOrderItem.type = "dish";
        mMyOrderItem.tax_id = menuItem.getTaxId();
        mMyOrderItem.is_mrp_item = menuItem.isMrpItem();
        mMyOrderItem.is_tax_inclusive = menuItem.isTaxInclusive();
        mMyOrderItem.tagIds = menuItem.getTagIds();
        mMyOrderItem.contents = menuItem.getContents();
        mMyOrderItem.serves = menuItem.getServes();
        mMyOrderItem.always_show_on_checkout = menuItem.isAlwaysShowOnCheckout();
        mMyOrderItem.itemTagImageUrl = menuItem.getItemTagImageUrl();
        mMyOrderItem.setIsBogoActive(menuItem.isBogoActive());
        mMyOrderItem.addedBottomText = menuItem.getAddedBottomText();
        mMyOrderItem.notAddedBottomText = menuItem.getNotAddedBottomText();
        mMyOrderItem.setIsTreatsFreeDish(menuItem.isTreatsFreeDish());
        mMyOrderItem.duration_id = menuItem.getDurationId();
        mMyOrderItem.is_plan = menuItem.isPlan();
        mMyOrderItem.removePopupTitle = menuItem.getRemovePopupTitle();
        mMyOrderItem.removePopupText = menuItem.getRemovePopupText();
        mMyOrderItem.itemAutoAddToastMessage = menuItem.getItemAutoAddToastMessage();
        mMyOrderItem.desc = menuItem.getDesc();
        mMyOrderItem.plan_not_added_cart_bottom_text = menuItem.getPlanNotAddedCartBottomText();
        mMyOrderItem.item_auto_already_added_toast_message = menuItem.getItemAutoAlreadyAddedToastMessage();
        mMyOrderItem.sub_desc = menuItem.getSubDesc();
        mMyOrderItem.price_display_text = menuItem.getPriceDisplayText();
        addVariantsInOrderItemFromZMenuItem(menuItem, mMyOrderItem);

        if (mMyOrderItem.getGroups() != null && !mMyOrderItem.getGroups().isEmpty()) {
            // Nested groups were appended before their parent, so reversing puts an outer group
            // before the group nested one level inside it.
            Collections.reverse(mMyOrderItem.getGroups());
            // Choice text has one line per group, "Label : name, name". Example: Size with Large
            // and Toppings with Olives and Corn give "Size : Large" and "Toppings : Olives, Corn"
            // on two lines. Blank option names are skipped.
            String sectionText = "";
            for (OrderGroup orderGroup : mMyOrderItem.getGroups()) {
                String itemText = "", groupText = "";
                if (orderGroup.getItems() != null && !orderGroup.getItems().isEmpty()) {
                    groupText += orderGroup.getLabel() + " : ";
                    for (OrderItem item : orderGroup.getItems()) {
                        if (item.getItem_name() != null && item.getItem_name().trim().length() > 0) {
                            itemText = itemText.trim().length() > 0 ? itemText + ", " + item.getItem_name() : itemText + item.getItem_name();
                        }
                    }
                }

                groupText += itemText;
                try {
                    sectionText = sectionText.trim().length() > 0 ? sectionText + "\n" + groupText : groupText;
                } catch (Exception e) {
                    CrashReporter.logException(e);
                    sectionText = sectionText.trim().length() > 0 ? sectionText + ", " + groupText : groupText;
                }
            }

            mMyOrderItem.setChoice_text(sectionText);

            return mMyOrderItem;
        } else {
            return mMyOrderItem;
        }
    }


    /**
     * Checks if a food item with the same id & variants exists in orders and updates its quantity
     *
     * @param o                - OrderItem which is to be stored in order
     * @param action           - 1 when adding this item, 0 when removing it
     * @param orderItem        - receives the item id when the existing item's quantity drops to 0
     * @param orderItemParent  - quantity to add or remove
     * @param orderItemParent1 - when true, the quantity to add or remove is 1
     * @return true if the item exists
     */
    private boolean isExisting(OrderItem o, int action, OrderItem orderItem, int orderItemParent, boolean orderItemParent1) {
        boolean isExist = false;
        // A content sync always changes the quantity by 1, whatever quantity was passed.
        if(orderItemParent1)
            orderItemParent = 1;

        // Only the first dish with the same id and the same set of option ids is updated. Options
        // from all groups are flattened and compared as sorted ids, so [3,5] matches [5,3], while
        // [3,5] against [3,6], or a different count of options, moves on to the next dish.
        for (OrderItem o1 : mOrder.getDishes()) {
            if (o1.getItem_id() == o.getItem_id()) {
                ArrayList<OrderGroup> apiGroupsItems = o.getGroups();
                ArrayList<OrderGroup> orderGroupsItems = o1.getGroups();
                ArrayList<OrderItem> apiItems = new ArrayList<>();
                ArrayList<OrderItem> orderItems = new ArrayList<>();

                for (OrderGroup orderGroup : apiGroupsItems) {
                    apiItems.addAll(orderGroup.getItems());
                }

                for (OrderGroup orderGroup : orderGroupsItems) {
                    orderItems.addAll(orderGroup.getItems());
                }

                if (apiItems.size() != orderItems.size()) {
                    continue;
                }

                if (apiItems.size() > 0 && orderItems.size() > 0) {
                    if (areVariantsSame(apiItems, orderItems)) {
                        if (action == 1) {
                            o1.setQuantity(o1.getQuantity() + orderItemParent);
                        } else if (action == 0) {
                            // On removal, a quantity above 1 that stays positive is reduced.
                            // Otherwise the row is set to 0 and its id is reported through
                            // orderItem so the caller can drop it. Examples: 2 minus 1 gives 1; 1
                            // minus 1 gives 0 with the id reported; 3 minus 5 gives 0.
                            if (o1.getQuantity() > 1 && o1.getQuantity() - orderItemParent > 0) {
                                o1.setQuantity(o1.getQuantity() - orderItemParent);
                            } else {
                                o1.setQuantity(0);
                                orderItem.item_id = o1.item_id;
                            }
                        }

                        isExist = true;
                    } else {
                        continue;
                    }
                } else if (apiItems.size() == 0 && orderItems.size() == 0) {

                    if (action == 1) {
                        o1.setQuantity(o1.getQuantity() + orderItemParent);
                    } else if (action == 0) {
                        if (o1.getQuantity() > 1 && o1.getQuantity() - orderItemParent > 0) {
                            o1.setQuantity(o1.getQuantity() - orderItemParent);
                        } else {
                            o1.setQuantity(0);
                            orderItem.item_id = o1.item_id;
                        }
                    }

                    isExist = true;

                } else {
                    continue;
                }
                // Reached only after a match was handled, since non-matches continue; later
                // duplicates stay untouched.
                break;
            }
        }
        return isExist;
    }


    /**
     * Compares the two id lists as multisets by sorting boxed copies. Example: [4,7,4] equals
     * [4,4,7], but [4,4,7] differs from [4,7,7]. Lists of different length are never equal.
     */
    private boolean areVariantsSame(ArrayList<OrderItem> orderItems, ArrayList<OrderItem> orderItems1) {
        Integer arr1[] = new Integer[orderItems.size()];
        Integer arr2[] = new Integer[orderItems1.size()];

        for (int i = 0; i < arr1.length; i++) {
            arr1[i] = orderItems.get(i).getItem_id();
        }

        for (int j = 0; j < arr2.length; j++) {
            arr2[j] = orderItems1.get(j).getItem_id();
        }

        Arrays.sort(arr1);
        Arrays.sort(arr2);
        boolean isVariantsSame = Arrays.equals(arr1, arr2) ? true : false;

        return isVariantsSame;

    }


    private boolean isItemAgeRestricted(ZMenuItem menuItem) {
        boolean isAgeRestricted = false;
        if (menuItem.getTagIds() != null && menuItem.getTagIds().trim().length() > 0) {
            // Tags are split on commas without trimming, so each entry must equal the string
            // exactly.
            String[] tagIds = menuItem.getTagIds().split(",");
            if (tagIds != null) {
                for (String tagId : tagIds) {
                    //Tag id of age restricted items
                    if (tagId.equals("17")) {
                        isAgeRestricted = true;
                        break;
                    }
                }
            }
        }
        return isAgeRestricted;
    }

    /**
     * Null until age verification returns a birth date. Once set, later restricted items skip
     * verification for the rest of this activity's life.
     */
    private Date mBirthDate;

    private void verifyAge(ZMenuItem menuItem) {
        // The item travels with the request so the verification result can hand it back for
        // saving.
        Intent intent = new Intent(mContext, ZFragmentContainerActivity.class);
        intent.putExtra("AgeVerificationFragment", true);
        intent.putExtra("item", menuItem);
        intent.putExtra("ageLimitData", deliveryMenuInfo.getAgeLimitData());
        startActivityForResult(intent, REQUEST_CODE_VERIFY_AGE);
    }

    @Override
    public boolean updateMenuItemQuantity(OrderItem orderItem, int action) {
        boolean isMenuItemUpdated = false;

        for (ZMenu zMenu : mDeliveryMenus) {
            for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                for (ZMenuItem menuItem : zMenuCategory.getItems()) {
                    //If the order item is present in menu
                    if (menuItem.getId() == orderItem.getItem_id() && menuItem.getIsVisible()) {
                        if (action == 0) {
                            logCleverTapEventRemovedFromCart(menuItem, "ViewCart");
                            //if action is to decrement quanity of an item
                            menuItem.setQuantity(menuItem.getQuantity() - 1 >= 0 ? menuItem.getQuantity() - 1 : 0);
                        } else if (action == 1) {
                            //if action is to increment quantity by one
                            logCleverTapEventAddedToCart(menuItem, "ViewCart");
                            menuItem.setQuantity(menuItem.getQuantity() >= 0 ? menuItem.getQuantity() + 1 : 1);
                        } else if (action == 2) {
                            //if action is used to increment quantity set in OrderItem object
                            menuItem.setQuantity(menuItem.getQuantity() >= 0 ? menuItem.getQuantity() + orderItem.getQuantity() : orderItem.getQuantity());
                        }
                        if (activityCallbacks != null) {
                            activityCallbacks.refreshList(mDeliveryMenus.indexOf(zMenu));
                            activityCallbacks.refreshSearchAdapter();
                        }
                        isMenuItemUpdated = true;
                    }
                }
            }
        }
        return isMenuItemUpdated;
    }

    //Function to set the quantity of all menu items with the same id to the given item's quantity
    @Override
    public void setQuantityOfSameItems(ZMenuItem zMenuItem) {
        // Each match refreshes the list of its menu, found by its index in deliveryMenuInfo's
        // menus.
        if (mDeliveryMenus != null) {
            for (ZMenu zMenu : mDeliveryMenus) {
                for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                    for (ZMenuItem menuItem : zMenuCategory.getItems()) {
                        if (menuItem.getId() == zMenuItem.getId()) {
                            menuItem.setQuantity(zMenuItem.getQuantity());
                            if (activityCallbacks != null) {
                                activityCallbacks.refreshList(deliveryMenuInfo.getMenus().indexOf(zMenu));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first menu listing with this id, then the first category whose id equals the
     * parent menu's cart category id. It inserts there and returns. If nothing matches, the row is
     * not placed.
     */
    private void addOrderItemInCartCategory(OrderItem orderItem) {
        for (ZMenu zMenu : mDeliveryMenus) {

            for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                for (ZMenuItem menuItem : zMenuCategory.getItems()) {
                    //If the order item is present in menu
                    if (menuItem.getId() == orderItem.getItem_id()) {
                        for (int i = 0; i < cartCategories.size(); i++) {
                            for (ZMenu zMenu1 : deliveryMenuInfo.getMenus()) {
                                if (zMenu1.getId() == menuItem.getParentMenuId()) {
                                    if (cartCategories.get(i).getCategoryId() == zMenu1.getCartCategoryId()) {
                                        cartCategories.get(i).getOrderItems().add(orderItem);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the first subtotal2 entry, which updateCart maintains. IsAddressSelected is true only
     * for an address with id above 0 that the restaurant delivers to, and restaurant parameters
     * are added when menu info is loaded.
     */
    private void logCleverTapEventViewCart() {
        int itemCount = mOrder.getDishes().size();
        double cartValue = mOrder.getSubtotal2().get(0).getTotal_cost();
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("CartValue", CurrencyFormatter.format(currency, cartValue, isCurrencySuffix));
        eventParams.put("ItemCount", itemCount);
        eventParams.put("IsAddressSelected", (userSelectedAddress != null && userSelectedAddress.getId() > 0
                && userSelectedAddress.isRestaurantDelivers()));
        eventParams.put("IsPhoneVerified", prefs.getBoolean("is_phone_verified", false));
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            eventParams.putAll(Analytics.getRestaurantParams(deliveryMenuInfo.getRestaurant()));
        }
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2ViewCart")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    @Override
    public void logCleverTapEventInitiateCheckout() {
        int itemCount = mOrder.getDishes().size();
        double cartValue = mOrder.getSubtotal2().get(0).getTotal_cost();
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("CartValue", CurrencyFormatter.format(currency, cartValue, isCurrencySuffix));
        eventParams.put("ItemCount", itemCount);
        eventParams.put("IsAddressSelected", (userSelectedAddress != null && userSelectedAddress.getId() > 0
                && userSelectedAddress.isRestaurantDelivers()));
        eventParams.put("IsPhoneVerified", prefs.getBoolean("is_phone_verified", false));
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            eventParams.putAll(Analytics.getRestaurantParams(deliveryMenuInfo.getRestaurant()));
        }
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2InitiateCheckout")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    /**
     * Restaurant parameters plus photo and review counts; the event is sent with empty extras when
     * no restaurant is loaded.
     */
    private void logCleverTapEventViewMenu() {
        HashMap<String, Object> eventParams = new HashMap<>();
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            Restaurant restaurant = deliveryMenuInfo.getRestaurant();
            eventParams.putAll(Analytics.getRestaurantParams(restaurant));
            eventParams.putAll(OrderSDK.getO2RestaurantDataForInterstitial(restaurant));
            eventParams.put("NoOfPhotos", restaurant.getPhotosCount());
            eventParams.put("NoOfReviews", restaurant.getReviewsCount());
        }
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2MenuViewed")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    @Override
    public void logCleverTapEventViewInfo() {
        HashMap<String, Object> eventParams = new HashMap<>();
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            Restaurant restaurant = deliveryMenuInfo.getRestaurant();
            eventParams.putAll(Analytics.getBaseRestaurantParams(restaurant));
            eventParams.putAll(OrderSDK.getO2RestaurantDataForInterstitial(restaurant));
            eventParams.put("NoOfPhotos", restaurant.getPhotosCount());
            eventParams.put("NoOfReviews", restaurant.getReviewsCount());
        }
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2MenuInterstitialViewed")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    @Override
    public boolean disableCookingInstructions() {
        // The restaurant's flag is a string; "1" means disabled. parseInt throws
        // NumberFormatException for a null or non-numeric value.
        return Integer.parseInt(deliveryMenuInfo.getRestaurant().getDisableCookingInstructions()) == 1;
    }

    @Override
    public void decreaseSavedItemQuantity(ZMenuItem menuItem) {
        OrderItem oi = new OrderItem();
        int count = 0;

        //Counting the distinct variant combinations of this item in the order
        for (OrderItem o : mOrder.getDishes()) {
            if (o.getItem_id() == menuItem.getId()) {
                if (count == 0 || !areTwoOrderItemsSame(o, oi)) {
                    count++;
                }
                if (count > 1) {
                    break;
                }
            } else {
                o = oi;
            }
            oi = o;
        }

        if (count > 1) {
            //User should go to cart for removing an item
            visitCartToRemoveCustomisedItemDialog();
        } else if (count == 1) {
            OrderItem orderItemTobeRemoved = new OrderItem();
            for (OrderItem o : mOrder.getDishes()) {
                if (o.getItem_id() == menuItem.getId()) {
                    orderItemTobeRemoved = o;
                    break;
                }
            }
            logCleverTapEventRemovedFromCart(menuItem, "OrderMenu");
            //only one item to be deleted
            menuItem.setQuantity(menuItem.getQuantity() - 1 >= 0 ? menuItem.getQuantity() - 1 : 0);
            setQuantityOfSameItems(menuItem);
            if (activityCallbacks != null) {
                activityCallbacks.refreshList();
            }
            // The cart row is reduced with a floor of 0. It is removed from the dishes only when
            // it reaches 0 and isn't always-show; always-show rows stay at 0 as suggestions.
            orderItemTobeRemoved.setQuantity(orderItemTobeRemoved.getQuantity() - 1 > 0 ? orderItemTobeRemoved.getQuantity() - 1 : 0);

            if (orderItemTobeRemoved.getQuantity() < 1 && !orderItemTobeRemoved.isAlways_show_on_checkout()) {
                mOrder.getDishes().remove(orderItemTobeRemoved);
            }

            // For a buy-one-get-one row, the cart-category copy is reduced and dropped when it
            // reaches 0. Then the first matching unit is taken out of the bogo list and the
            // pairing, prices and mOrder are recomputed.
            if (orderItemTobeRemoved.isBogoActive()) {
                OrderItem tempOrderItem = new OrderItem();
                isExistingInCartCategories(orderItemTobeRemoved, 0, tempOrderItem, menuItem.getQuantity() , false);
                if (tempOrderItem != null && cartCategories != null) {
                    for (CartCategory cartCategory : cartCategories) {
                        if (cartCategory.getOrderItems() != null && cartCategory.containsOrderItem(tempOrderItem)) {
                            cartCategory.removeOrderItem(tempOrderItem.getItem_id());
                        }
                    }
                }
                // The loop breaks right after removing, which keeps the for-each from throwing
                // ConcurrentModificationException on the modified list.
                for (OrderItem o : mBogoSelectedItems) {
                    if (o.getItem_id() == orderItemTobeRemoved.getItem_id()) {
                        mBogoSelectedItems.remove(o);
                        sortBogoSelectedItemsArray();
                        assignBogoDishesOutOfSelectedBogoItems();
                        updateOrderItemTotalPriceInCartCategories();
                        remakeMOrderUsingBogoSelectedItemsArray();
                        break;
                    }
                }
            }
            hideBogoBannerUnderOrderItems();
            sortCartItems();
            // A full cart refresh only when the row actually left the dishes.
            if (orderItemTobeRemoved.getQuantity() < 1 && !orderItemTobeRemoved.isAlways_show_on_checkout()) {
                refreshCartLayout();
            }
            // An empty cart hides the cart views; otherwise totals are recomputed.
            if (mOrder.getDishes().isEmpty()) {
                if (activityCallbacks != null) {
                    activityCallbacks.hideCart();
                }
            } else {
                updateCart();
            }
        }
    }

    @Override
    public void removeItemFromOrder(ZMenuItem menuItem, boolean isContentSyncForPlans) {

        //Creating an OrderItem from a MenuItem
        OrderItem mMyOrderItem = createOrderItemFromZMenuItem(menuItem, isContentSyncForPlans);
        OrderItem customizedOrderItem = new OrderItem();
        //Checking if the item is existing in the order
        boolean isExistingInOrder = isExisting(mMyOrderItem, 0, customizedOrderItem, 1 , isContentSyncForPlans);


        if (isExistingInOrder && menuItem.isPlan()) {
            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .eventName("O2TreatsPlanRemovedFromCart")
                    .firstValue(String.valueOf(resId))
                    .secondValue("O2MenuPage")
                    .build()
            );
        }

        if (isExistingInOrder && customizedOrderItem != null && customizedOrderItem.getItem_id() > 0) {
            // this order item will be removed from order if quantity becomes 0
            OrderItem currentOrderItem = new OrderItem();
            // Takes the last dish with the reported id, because the loop doesn't break.
            // Always-show rows are kept at 0 quantity as suggestions.
            for (OrderItem o : mOrder.getDishes()) {
                if (o.getItem_id() == customizedOrderItem.getItem_id()) {
                    currentOrderItem = o;
                }
            }
            if (!currentOrderItem.isAlways_show_on_checkout()) {
                mOrder.getDishes().remove(currentOrderItem);
            }
        }

        if (mMyOrderItem.isBogoActive()) {
            OrderItem tempOrderItem = new OrderItem();
            isExistingInCartCategories(mMyOrderItem, 0, tempOrderItem, menuItem.getQuantity() , isContentSyncForPlans);
            if (tempOrderItem != null && cartCategories != null) {
                for (CartCategory cartCategory : cartCategories) {
                    if (cartCategory.getOrderItems() != null && cartCategory.containsOrderItem(tempOrderItem)) {
                        cartCategory.removeOrderItem(tempOrderItem.getItem_id());
                    }
                }
            }
            // Removes the first bogo entry with this id by index and breaks at once, so the list
            // isn't iterated after it changes.
            int count = 0;
            for (OrderItem o : mBogoSelectedItems) {
                if (o.getItem_id() == mMyOrderItem.getItem_id()) {
                    mBogoSelectedItems.remove(count);
                    sortBogoSelectedItemsArray();
                    assignBogoDishesOutOfSelectedBogoItems();
                    updateOrderItemTotalPriceInCartCategories();
                    remakeMOrderUsingBogoSelectedItemsArray();
                    break;
                }
                count++;
            }
        }

        // An even bogo count means every unit is paired, so the banner is hidden.
        if (mBogoSelectedItems != null && (mBogoSelectedItems.size() % 2 == 0)) {
            hideBogoBannerUnderOrderItems();
        }

        sortCartItems();
        if (isExistingInOrder && customizedOrderItem != null && customizedOrderItem.getItem_id() > 0) {
            refreshCartLayout();
        }
        if (mOrder.getDishes().isEmpty()) {
            if (activityCallbacks != null) {
                activityCallbacks.hideCart();
            }
        } else {
            updateCart();
        }
    }


    @Override
    public void showCart() {
    }

    @Override
    public void hideCart() {
        DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
        if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
            mDeliveryMenuFragment.hideCart();
        }
        hideCartFragment();
    }

    //to inform users that only one item can be deleted from cart view and is not possible here for customized items

    private void visitCartToRemoveCustomisedItemDialog() {
        // Shown only while the activity is valid; a failure to build or show the dialog is logged.
        try {
            if (!DeviceUtils.isActivityInvalid(this)) {

                new CustomDialog.Builder(this)
                        .setMessage(R.string.remove_customizations_message)
                        .setPositiveButtonText(R.string.view_cart)
                        .setNegativeButtonText(R.string.dialog_cancel)
                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked(CustomDialog dialog) {
                                showCartFragment();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show()
                        .setCancelable(true);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Method to choose a Delivery Mode if both Pickup & Delivery are options
     *
     * @param shouldNavigate - whether to navigate to a certain corresponding fragment
     */
    private void chooseDeliveryMode(final boolean shouldNavigate) {
        // The dialog is not cancelable, so the user has to choose a mode before the menu loads.
        try {
            if (!DeviceUtils.isActivityInvalid(this)) {
                new CustomDialog.Builder(this)
                        .setMessage(R.string.choose_delivery_mode)
                        .setPositiveButtonText(R.string.pickup)
                        .setNegativeButtonText(R.string.delivery)
                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked(CustomDialog dialog) {
                                dialog.dismiss();
                                mPreferredMode = "pickup";
                                loadDeliveryMenuInfoAsync(shouldNavigate);
                            }

                            @Override
                            public void onNegativeButtonClicked(CustomDialog dialog) {
                                dialog.dismiss();
                                mPreferredMode = "delivery";
                                loadDeliveryMenuInfoAsync(shouldNavigate);
                            }
                        }).show()
                        .setCancelable(false);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Replaces the container contents with a new menu fragment and adds it to the back stack, so
     * back returns to the previous screen. The current time is stored in preferences as the menu
     * start time for the cart-build-time event. A plain commit throws if the state was already
     * saved; the catch logs that.
     */
    public void proceedToRestaurantMenu(Bundle mb) {

        try {
            logCleverTapEventViewMenu();
            DeliveryMenuFragment deliveryMenuFragment = new DeliveryMenuFragment();
            //ActivityCallback set up to allow fragment to interact back with the activity
            activityCallbacks = deliveryMenuFragment;
            deliveryMenuFragment.setArguments(mb);
            //Adding data to the ContainerLayout.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.delivery_menu_fragment_container, deliveryMenuFragment, DMF_TAG)
                    .addToBackStack(null)
                    .commit();

            editor.putLong("jumbo_start_time", System.currentTimeMillis()); // Jumbo Metric
            editor.commit();

            // The cart fragment is added hidden if missing, so later calls can show it.
            CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            if (mCartFragment != null && mCartFragment.isAdded()) {
            } else {
                mCartFragment = new CartFragment();
                //Adding it to the ContainerLayout.
                FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                        beginTransaction();
                mfragmentTransaction.add(R.id.delivery_menu_fragment_container, mCartFragment, CART_FRAGMENT_TAG);
                mfragmentTransaction.hide(mCartFragment);
                mfragmentTransaction.commit();
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    public void actionBarSelected(View view) {

    }

    /**
     * Shows the message in a themed dialog with only an OK button; only a missing resource is
     * caught.
     */
    private void displayCartError(String errorMessage) {
        try {
            if (!DeviceUtils.isActivityInvalid(this)) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(new ContextThemeWrapper(
                                mContext, R.style.ZomatoActionBarTheme));
                builder.setMessage(errorMessage);
                builder.setPositiveButton(getResources().getString(R.string.ok), null);
                builder.show();
            }
        } catch (Resources.NotFoundException e) {
            CrashReporter.logException(e);
        }
    }

    private int mPreOrderEventId = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful order that asks to close the parent passes that flag up, together with
        // whether this was a pre-order, and finishes.
        if (requestCode == REQUEST_CODE_PLACE_ORDER) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("killParent") && data.getExtras().getBoolean("killParent", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("killParent", true);
                    intent.putExtra("is_pre_order", mPreOrderEventId > 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if ((resultCode == 3 || resultCode == -99) && data != null && data.getExtras() != null && data.getExtras().containsKey("message")) {
                String message = data.getExtras().getString("message", "");
                if (message != null && message.length() > 0) {
                    displayCartError(message);
                }
                String source = data.getExtras().getString("source", "");
                //Errors coming from payments leave the menu as it is
                if (StringUtils.isBlank(source) || !"payments".equalsIgnoreCase(source)) {
                    hideCartFragment();
                    clonedMenuInfo = (ZMenuInfo) originalMenuInfo.clone();

                    if (clonedMenuInfo != null && clonedMenuInfo.getMenus() != null && !clonedMenuInfo.getMenus().isEmpty()) {
                        mOrder = new Order();
                        mShowMenuDirectly = true;
                        // A null available order makes makeOrderFromAvailableOrder a no-op, so the
                        // rebuilt cart starts empty apart from suggestions.
                        initializeData(clonedMenuInfo, null, false);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_VERIFY_AGE) {
            // A verified age stores the birth date and saves the returned item as one unit. The
            // menu count is raised only if the save succeeded.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("ageVerified") && bundle.containsKey("item")) {
                    mBirthDate = (Date) bundle.getSerializable("birthDate");
                    ZMenuItem menuItemTobeSaved = (ZMenuItem) bundle.getSerializable("item");

                    if (saveItemInOrder(menuItemTobeSaved, true)) {
                        menuItemTobeSaved.setQuantity(menuItemTobeSaved.getQuantity() + 1);
                        setQuantityOfSameItems(menuItemTobeSaved);
                    }

                }
            }
            // Age-verification results end here and are not forwarded to the fragments.
            return;
        }

        // Other results, including the place-order result after the handling above, are passed to
        // each added fragment.
        DeliveryMenuFragment deliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
        if (deliveryMenuFragment != null && deliveryMenuFragment.isAdded()) {
            deliveryMenuFragment.onActivityResult(requestCode, resultCode, data);
        }

        DeliveryInfoFragment deliveryInfoFragment = (DeliveryInfoFragment) getSupportFragmentManager().findFragmentByTag(IMF_TAG);
        if (deliveryInfoFragment != null && deliveryInfoFragment.isAdded()) {
            deliveryInfoFragment.onActivityResult(requestCode, resultCode, data);
        }

        CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (mCartFragment != null && mCartFragment.isAdded()) {
            mCartFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (!DeviceUtils.isActivityInvalid(this)) {
                // When started with the injected extra, back leaves at once instead of walking the
                // fragments.
                if (injectedFromConsumer) {
                    finish();
                } else {
                    orderOnBackPressedLogic();
                }
            }
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
        }
    }


    /**
     * Picks the handler in order: a visible cart, then an added menu fragment, then an added info
     * fragment. If the fragment consumes back, nothing else happens. Otherwise a back-stack entry
     * is popped, or the activity handles back itself when the stack is empty.
     */
    private void orderOnBackPressedLogic() {
        boolean isOnBackPressedRegistered = false;
        ZomatoSupportFragment fragment = (ZomatoSupportFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            isOnBackPressedRegistered = true;
        } else {
            fragment = (ZomatoSupportFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            if (fragment != null && fragment.isAdded()) {
                isOnBackPressedRegistered = true;
            } else {
                fragment = (ZomatoSupportFragment) getSupportFragmentManager().findFragmentByTag(IMF_TAG);
                if (fragment != null && fragment.isAdded()) {
                    isOnBackPressedRegistered = true;
                }
            }
        }

        if (isOnBackPressedRegistered) {
            if (fragment.onBackPressed()) {

            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
                // Runs the pop immediately, so the fragment state is updated before the method
                // returns.
                getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a login reported by the callback, the menu info is reset and refetched with
        // shouldNavigate false, and the flag is cleared so this runs once per login.
        if (mUserLoggedInCallbackReceived) {
            deliveryMenuInfo = new ZMenuInfo();
            loadDeliveryMenuInfoAsync(false);
            mUserLoggedInCallbackReceived = false;
        }
    }

    //for the actionbar selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setStatusBarColor(int colorId) {
        // Status bar coloring exists from Android L. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for setStatusBarColor to take effect.
        if (ZUtil.isAndroidL()) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(colorId));
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    public void showCartFragment() {
        try {
            logCleverTapEventViewCart();
            // Reorder and express carts start prefilled, so their stored start time is dropped
            // rather than reported as a cart-build time.
            if (isReordering || (mType != null && mType.equals("express"))) {
                if (prefs.contains("jumbo_start_time")) {
                    prefs.edit().remove("jumbo_start_time").commit();
                }
            } else {
                sendToJumboForCartBuildingTime();
            }
            CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            if (mCartFragment != null && mCartFragment.isAdded()) {

            } else {
                // A cart fragment added here is visible by default, since this transaction doesn't
                // hide it.
                try {
                    mCartFragment = new CartFragment();
                    //Adding it to the ContainerLayout.
                    FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                            beginTransaction();
                    mfragmentTransaction.add(R.id.delivery_menu_fragment_container, mCartFragment, CART_FRAGMENT_TAG);
                    mfragmentTransaction.commit();
                } catch (Throwable e) {
                    CrashReporter.logException(e);

                }
            }

            DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);

            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                    beginTransaction();
            // An already attached cart is refreshed and shown, and the menu fragment is hidden in
            // the same transaction.
            if (mCartFragment != null && mCartFragment.isAdded()) {
                mCartFragment.notifyChangeInCartDataSet();
                mfragmentTransaction.show(mCartFragment);
            }
            if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
                mfragmentTransaction.hide(mDeliveryMenuFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);

        }
    }

    private void sendToJumboForCartBuildingTime() {
        // Sent once per activity. The fourth value is whole seconds since the stored start time:
        // stored 1000000 ms with now at 1045500 ms gives 45. A missing start time reads as 0.
        if (isCartBuildTimeSent == 0) {
            int cartItems = mOrder.getDishes().size();
            double totalCartValue = mOrder.getSubtotal2().get(0).getTotal_cost();

            AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                    .eventName("CartBuildTime")
                    .firstValue(String.valueOf(resId))
                    .secondValue(String.valueOf(cartItems))
                    .thirdValue(String.valueOf(totalCartValue))
                    .fourthValue(String.valueOf((System.currentTimeMillis() - prefs.getLong("jumbo_start_time" , 0)) / 1000)) // Seconds since the menu was shown
                    .fifthValue(String.valueOf(prefs.getBoolean("is_phone_verified", false)))
                    .sixthValue(String.valueOf(userSelectedAddress != null && userSelectedAddress.getId() > 0
                            && userSelectedAddress.isRestaurantDelivers()))
                    .build()
            );



            isCartBuildTimeSent = 1;
        }
    }

    @Override
    public void removeCartFragment() {
        try {
            CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                    beginTransaction();
            if (mCartFragment != null && mCartFragment.isAdded()) {
                mfragmentTransaction.remove(mCartFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);

        }
    }

    /**
     * The inverse of showCartFragment: shows the menu fragment and hides the cart in one
     * transaction.
     */
    public void hideCartFragment() {
        try {
            CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                    beginTransaction();
            if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
                mfragmentTransaction.show(mDeliveryMenuFragment);
            }
            if (mCartFragment != null && mCartFragment.isAdded()) {
                mfragmentTransaction.hide(mCartFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);

        }
    }

    @Override
    public void itemsInCart(int items) {
    }

    @Override
    public void setSearchCalled(boolean searchCalled) {
        mSearchCalled = searchCalled;
    }

    /**
     * Listeners registered through addTimeSlotChangedCallback receive the position passed to
     * timeSlotChanged.
     */
    public interface TimeSlotChangedCallback {
        void timeSlotChanged(int position);
    }

    @Override
    public void locationChanged(DeliverySubzone subzone) {
        ZUtil.ZLog("Home", "locationChanged");

        if (subzone != null && subzone.getSubzoneId() > 0) {

            mDeliverySubzone = subzone;

            mDeliverySubzoneId = subzone.getSubzoneId();
            userSelectedAddress = null;

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(IMF_TAG);
            if (fragment != null && fragment.isAdded() && fragment instanceof DeliveryInfoFragment) {
                ((DeliveryInfoFragment) fragment).locationSelected(subzone);
            }

            Fragment fragment_deliverymenu = getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            if (fragment_deliverymenu != null && fragment_deliverymenu.isAdded() && fragment_deliverymenu instanceof DeliveryMenuFragment) {
                ((DeliveryMenuFragment) fragment_deliverymenu).locationSelected(subzone);
            }
        }
    }

    @Override
    public void addressChanged(UserAddress addressId) {
        ZUtil.ZLog("Home", "addressChanged");

        if (addressId != null && addressId.getId() > 0) {

            userSelectedAddress = addressId;
            mDeliverySubzone = null;

            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(IMF_TAG);
            if (fragment1 != null && fragment1.isAdded() && fragment1 instanceof DeliveryInfoFragment) {
                ((DeliveryInfoFragment) fragment1).addressSelected(addressId);
            }
            Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            if (fragment2 != null && fragment2.isAdded() && fragment2 instanceof DeliveryMenuFragment) {
                ((DeliveryMenuFragment) fragment2).addressSelected(addressId);
            }
        }
    }


    @Override
    public void proceedButtonClicked() {
        CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (mCartFragment != null && mCartFragment.isAdded()) {
            mCartFragment.cartProceed();
        }
    }

    @Override
    public void updateCart() {
        double subtotal2 = 0;
        ArrayList<OrderItem> itemsWhosePriceToBeIncluded = new ArrayList<>();

        ArrayList<OrderItem> orderItemsToBeDeleted = new ArrayList<>();

        //Collecting the always shown customizable items that are present more than once in the order
        for (OrderItem o : mOrder.getDishes()) {
            if (o.isAlways_show_on_checkout() && isItemCustomizable(o)) {
                int count = 0;
                for (OrderItem o1 : mOrder.getDishes()) {
                    if (o1.getItem_id() == o.getItem_id()) {
                        count++;
                        if (count > 1) {
                            itemsWhosePriceToBeIncluded.add(o);
                            break;
                        }
                    }
                }
            }
        }

        int totalQuantity = 0;

        for (OrderItem orderItem : mOrder.getDishes()) {
            totalQuantity += orderItem.getQuantity();

            if (!(orderItem.isBogoActive() && orderItem.getType() == "bogo_dish")) {
                // When treats apply, one unit of the free dish is left out of the subtotal.
                // Example: quantity 3 at 120 adds 240, and quantity 1 adds nothing.
                if (isTreatsApplicable() && orderItem.isTreatsFreeDish()) {
                    // if treats applicable
                    /*
                        when treats are applicable and the treats dish is in cart,
                        one unit of it is left out of the cart calculation
                    */
                    if (orderItem.getQuantity() != 1) {
                        if (orderItem.getQuantity() > 1) {
                            subtotal2 += orderItem.getUnit_cost() * (orderItem.getQuantity() - 1);
                        }
                    }
                } else {
                    subtotal2 += orderItem.getTotal_cost();
                }
            }

            // Reads as (not express and not always-show) or duplicated always-show customizable.
            // Such a row below quantity 1 is deleted; a single always-show suggestion stays at 0.
            if ((mType == null || !mType.equals("express")) && !orderItem.isAlways_show_on_checkout()
                    || orderItem.isPresentInThisList(itemsWhosePriceToBeIncluded)) {
                if (orderItem.getQuantity() < 1) {
                    orderItemsToBeDeleted.add(orderItem);
                    if (cartCategories != null) {
                        for (CartCategory cartCategory : cartCategories) {
                            if (cartCategory.getOrderItems() != null && cartCategory.containsOrderItem(orderItem)) {
                                cartCategory.getOrderItems().remove(orderItem);
                            }
                        }
                    }
                }
            }
        }

        // Deletion happens after the loop, so the list isn't changed while it is iterated.
        if (orderItemsToBeDeleted.size() > 0) {
            mOrder.getDishes().removeAll(orderItemsToBeDeleted);
            refreshCartLayout();
        } else {
            notifyChangeInCartData();
        }
        if (mOrder.getSubtotal2() != null && mOrder.getSubtotal2().size() > 0 && mOrder.getSubtotal2().get(0) != null) {
            // The same subtotal is written as both total and unit cost of the first subtotal2
            // entry, which the analytics events read.
            mOrder.getSubtotal2().get(0).setTotal_cost(subtotal2);
            mOrder.getSubtotal2().get(0).setUnit_cost(subtotal2);
        }

        // A total of 1 means the first dish was just added, which triggers first-dish tracking.
        if(totalQuantity == 1)
            doFirstItemAddedTracking();

        DeliveryMenuActivityCallbackListener.checkoutButtonTextCallback();
        DeliveryMenuActivityCallbackListener.updateCartSummaryContainer(totalQuantity);
    }

    @Override
    public boolean isTreatsSubscriptionAddedToCart() {
        if (mOrder != null && mOrder.getDishes() != null) {
            for (OrderItem orderItem : mOrder.getDishes()) {
                if (orderItem.isIs_plan() && orderItem.getQuantity() > 0) {
                    // add to cart treats plan
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts either an OrderItem or a ZMenuItem; null or any other type gives false.
     */
    public static boolean isItemCustomizable(Object o) {
        boolean isItemCustomizable = false;
        if (o instanceof OrderItem) {
            OrderItem orderItem = (OrderItem) o;
            if (orderItem != null && orderItem.getGroups() != null && !orderItem.getGroups().isEmpty()) {
                isItemCustomizable = true;
            }
        } else if (o instanceof ZMenuItem) {
            ZMenuItem menuItem = (ZMenuItem) o;
            if (menuItem != null && menuItem.getGroups() != null && !menuItem.getGroups().isEmpty()) {
                isItemCustomizable = true;
            }
        }

        return isItemCustomizable;
    }

    /**
     * Looks only at the first dish and only in menus with id 0. It sends 1 when the dish is listed
     * there and 0 otherwise, and marks tracking as done either way.
     */
    public void doFirstItemAddedTracking() {
        if(!mFirstItemAlreadyTracked && (mOrder != null) && (mOrder.getDishes() != null)
                && (mOrder.getDishes().get(0) != null) && (mOrder.getDishes().get(0).getItem_id() > 0)) {

            OrderItem orderItem = mOrder.getDishes().get(0);
            if(mDeliveryMenus != null) {
                for (ZMenu zMenu : mDeliveryMenus) {
                    if(zMenu.getId() == 0){
                        for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                            for (ZMenuItem zMenuItem : zMenuCategory.getItems()) {
                                if(zMenuItem.getId() == orderItem.getItem_id()) {
                                    mFirstItemAlreadyTracked = true;
                                    sendFirstItemAddedJumboEvent(1);
                                    return;
                                }
                            }
                        }
                    }
                }
                if(!mFirstItemAlreadyTracked){
                    mFirstItemAlreadyTracked = true;
                    sendFirstItemAddedJumboEvent(0);
                    return;
                }
            }
        }
    }

    /**
     * Sends the restaurant id, the given flag and the vendor id.
     */
    public void sendFirstItemAddedJumboEvent(int isCorrect){
        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .eventName("O2FirstDishAdded")
                .firstValue(String.valueOf(resId))
                .secondValue(String.valueOf(isCorrect))
                .thirdValue(String.valueOf(vendorId))
                .build()
        );
    }

    /**
     * Used when rows are added or removed; value-only changes go through notifyChangeInCartData
     * instead. Both do nothing when the cart fragment isn't attached.
     */
    private void refreshCartLayout() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment instanceof CartFragment) {
            ((CartFragment) fragment).refreshCart();
        }
    }

    private void notifyChangeInCartData() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment instanceof CartFragment) {
            ((CartFragment) fragment).notifyChangeInCartDataSet();
        }
    }

    @Override
    public void verifyPhone() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment instanceof CartFragment) {
            ((CartFragment) fragment).verifyPhone();
        }
    }

    @Override
    public void selectAddressInFlow() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment instanceof CartFragment) {
            ((CartFragment) fragment).selectAddressInFlow();
        }
    }

    @Override
    public void updateAddressInCart(CartDeliveryDetailsViewHolder holder) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
        if (fragment != null && fragment.isAdded() && fragment instanceof CartFragment) {
            ((CartFragment) fragment).updateAddressInCart(holder);
        }
    }

    @Override
    public void hideAddressContainerForPickupOrVendor(CartDeliveryDetailsViewHolder holder) {
        if ((mPreferredMode != null && "pickup".equalsIgnoreCase(mPreferredMode)) || isPreAddress) {
            holder.selectAddressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public String getType() {
        return !StringUtils.isBlank(mType) ? mType : "";
    }

    @Override
    public ZMenuInfo getDeliveryMenuInfo() {
        return deliveryMenuInfo;
    }

    @Override
    public UserAddress getUserSelectedAddress() {
        return userSelectedAddress;
    }

    @Override
    public int getDeliverySubzoneId() {
        return mDeliverySubzoneId;
    }

    @Override
    public boolean isPreAddress() {
        return isPreAddress;
    }

    @Override
    public String getVendorAuthKey() {
        return vendorAuthKey;
    }

    @Override
    public int getVendorId() {
        return vendorId;
    }

    @Override
    public boolean isReordering() {
        return isReordering;
    }

    @Override
    public int getCityId() {
        return cityId;
    }

    @Override
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @Override
    public DeliverySubzone getDeliverySubzone() {
        return mDeliverySubzone;
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public ZMenuInfo getMenu() {
        return deliveryMenuInfo;
    }

    @Override
    public boolean isCheckForSavedCart() {
        return checkForSavedCart;
    }

    @Override
    public Order getAvailableOrder() {
        return availableOrder;
    }

    @Override
    public boolean getIsDeliveringNow() {
        return mIsDeliveringNow;
    }

    @Override
    public ArrayList<DeliverySubzone> getDeliverySubzones() {
        return deliverySubzones;
    }

    @Override
    public ArrayList<ZMenu> getDeliveryMenus() {
        return mDeliveryMenus;
    }

    @Override
    public ArrayList<String> getExpressItems() {
        return expressItems;
    }

    @Override
    public String getMenuType() {
        return mType;
    }

    @Override
    public Order getOrder() {
        return mOrder;
    }

    @Override
    public ArrayList<CartCategory> getCartCartegories() {
        return cartCategories;
    }

    @Override
    public String getPreferredMode() {
        return !StringUtils.isBlank(mPreferredMode) ? mPreferredMode : "delivery";
    }


    @Override
    public Date getBirthDate() {
        return mBirthDate;
    }

    @Override
    public void sendO2NameChangedJumboEvent() {
        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .eventName("O2NameChanged")
                .firstValue(String.valueOf(resId))
                .build());
    }

    /**
     * Method to add items to mBogoSelectedItems
     *
     * @param orderItem
     * @param showToast - Should be true on the event of addItem and false on the event of
     *                  not changing in quantity (Like when same item is added with a different variant combination)
     */
    @Override
    public void addToBogoSelectedItemsArray(OrderItem orderItem, boolean showToast) {
        // Items without an active offer are ignored. Each addition re-sorts and relabels the whole
        // list, so adding one unit can change which units are free.
        if (mBogoSelectedItems == null) {
            mBogoSelectedItems = new ArrayList<>();
        }
        if (orderItem.isBogoActive()) {
            mBogoSelectedItems.add(orderItem);
            sortBogoSelectedItemsArray();
            assignBogoDishesOutOfSelectedBogoItems();
            if (showToast) {
                showToastOnSuccessfullyAddingBogoItemsPair();
            }
        }
    }

    @Override
    public void sortBogoSelectedItemsArray() {
        Collections.sort(mBogoSelectedItems, new Comparator<OrderItem>() {
            @Override
            public int compare(OrderItem o1, OrderItem o2) {
                return ZUtil.compareDoubleValues(o1.getUnit_cost(), o2.getUnit_cost());
            }
        });
    }

    /**
     * Within each category, non-bogo rows keep their order, followed by bogo rows sorted by unit
     * cost. The category receives a new list.
     */
    public void sortCartItems() {
        if (cartCategories != null) {
            for (CartCategory c : cartCategories) {
                if (c != null) {
                    arrangeCartItems(c);
                }
            }
        }
    }

    public void arrangeCartItems(CartCategory c) {
        ArrayList<OrderItem> tempArray = new ArrayList<>();
        if (c != null) {
            for (OrderItem o : c.getOrderItems()) {
                if (o != null && !o.isBogoActive()) {
                    tempArray.add(o);
                }
            }

            ArrayList<OrderItem> bogoItems = new ArrayList<>();
            for (OrderItem o : c.getOrderItems()) {
                if (o != null && o.isBogoActive()) {
                    bogoItems.add(o);
                }
            }

            if (bogoItems != null && bogoItems.size() > 0) {
                sortBogoItems(bogoItems);
                tempArray.addAll(bogoItems);
            }
            c.setOrderItems(tempArray);
        }
    }

    public void sortBogoItems(ArrayList<OrderItem> orderItems) {
        Collections.sort(orderItems, new Comparator<OrderItem>() {
            @Override
            public int compare(OrderItem o1, OrderItem o2) {
                return ZUtil.compareDoubleValues(o1.getUnit_cost(), o2.getUnit_cost());
            }
        });
    }


    //Alternately marks the selected bogo items as a paid dish and a free bogo dish
    @Override
    public void assignBogoDishesOutOfSelectedBogoItems() {
        // Example: five entries are labelled dish, bogo_dish, dish, bogo_dish, dish, so two units
        // are free and the last waits for a partner.
        boolean lastItemIsBogoDish = false;
        for (OrderItem o : mBogoSelectedItems) {
            if (lastItemIsBogoDish) {
                o.setType("bogo_dish");
                lastItemIsBogoDish = false;
            } else {
                o.setType("dish");
                lastItemIsBogoDish = true;
            }
        }
    }

    public void showToastOnSuccessfullyAddingBogoItemsPair() {
        // Fires only when the list size is even, that is, when a pair was just completed. The pair
        // count is half the size; 4 entries give 2. It is spelled out with EnglishNumberToWords
        // with its first letter capitalised, and a count of 1 picks the single-pair string.
        if (mBogoSelectedItems != null && (mBogoSelectedItems.size() % 2 == 0)) {
            int randomNumber = new Random().nextInt(bogoAddedAdjectives.length);
            String adjective = "Superb!";
            if (randomNumber < bogoAddedAdjectives.length) {
                adjective = bogoAddedAdjectives[randomNumber];
            }
            String numberString = EnglishNumberToWords.convert(mBogoSelectedItems.size() / 2);
            if (numberString.length() > 1) {
                numberString = numberString.substring(0, 1).toUpperCase() + numberString.substring(1);
            }
            Toast mToast = Toast.makeText(
                    this,
                    ((mBogoSelectedItems.size() / 2) == 1) ? String.format(getResources().getString(R.string.bogo_toast_on_bogo_completing_bogo_pair), adjective, numberString) : String.format(getResources().getString(R.string.bogo_toast_on_bogo_completing_multiple_bogo_pairs), adjective, numberString),
                    Toast.LENGTH_LONG
            );
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getResources().getDimension(R.dimen.toast_bottom_offset));
            mToast.show();
        }
    }

    //Fetch the no of bogo Items present & hence calculate their price
    @Override
    public void updateOrderItemTotalPriceInCartCategories() {
        // Each bogo row is priced at unit cost times quantity minus its free units. Example:
        // quantity 3 at 150 with one free unit gives 300.
        for (CartCategory c : cartCategories) {
            if (c != null && c.getOrderItems() != null) {
                for (OrderItem o : c.getOrderItems()) {
                    if (o.isBogoActive()) {
                        int BogoItemCount = 0;
                        if (mBogoSelectedItems != null) {
                            BogoItemCount = noOfBogoItemsFree(o, mBogoSelectedItems);
                        }
                        o.setCostAfterApplyingBogo(o.getUnit_cost() * (o.getQuantity() - BogoItemCount));
                    }
                }
            }
        }
    }

    //Fetch the no of bogo Items present
    private int noOfBogoItemsFree(OrderItem orderItem, ArrayList<OrderItem> mBogoSelectedItems) {
        int count = 0;
        for (OrderItem o2 : mBogoSelectedItems) {
            if (o2.getItem_id() == orderItem.getItem_id()) {
                ArrayList<OrderGroup> apiGroupsItems = orderItem.getGroups();
                ArrayList<OrderGroup> orderGroupsItems = o2.getGroups();
                ArrayList<OrderItem> apiItems = new ArrayList<>();
                ArrayList<OrderItem> orderItems = new ArrayList<>();

                for (OrderGroup orderGroup : apiGroupsItems) {
                    apiItems.addAll(orderGroup.getItems());
                }

                for (OrderGroup orderGroup : orderGroupsItems) {
                    orderItems.addAll(orderGroup.getItems());
                }

                if (apiItems.size() != orderItems.size()) {
                    continue;
                }

                if (apiItems.size() > 0 && orderItems.size() > 0) {
                    if (areVariantsSame(apiItems, orderItems)) {
                        //If the Item in loop and the item whose count is to be fetched have same variants then

                        if (o2.getType().equals("bogo_dish")) {
                            //if the Item is a BogoDish then increase the count
                            count++;
                        }
                    }
                } else if (apiItems.size() == 0 && orderItems.size() == 0) {
                    if (o2.getType().equals("bogo_dish")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void remakeMOrderUsingBogoSelectedItemsArray() {
        ArrayList<OrderItem> updatedORderItemsArray = new ArrayList<>();
        if (mOrder != null && mOrder.getDishes() != null) {
            for (OrderItem orderItem : mOrder.getDishes()) {
                if (!orderItem.isBogoActive()) {
                    updatedORderItemsArray.add(orderItem);
                }
            }
        }

        for (OrderItem orderItem : mBogoSelectedItems) {
            if (!doesBogoItemExist(orderItem, updatedORderItemsArray)) {
                OrderItem tempOrderItem = (OrderItem) orderItem.clone();
                tempOrderItem.setQuantity(1);
                updatedORderItemsArray.add(tempOrderItem);
            }
        }

        arrangingMOrderArray(updatedORderItemsArray);

        mOrder.setDishes(updatedORderItemsArray);
    }

    //Moves bogo dishes back so that they never outnumber the paid dishes before them
    private void arrangingMOrderArray(ArrayList<OrderItem> updatedORderItemsArray) {
        // Example: rows [A bogo_dish x1, B dish x1]. At index 0 free units exceed paid ones, so A
        // and B swap and index 0 is checked again. Now B dish counts 1 paid, then A at index 1
        // counts 1 free, which doesn't exceed it, so the order stays. The last row is never moved.
        int n = updatedORderItemsArray.size();
        int bogoItemsCounter = 0, dishItemsCounter = 0;
        for (int i = 0; i < n; i++) {
            OrderItem orderItem = updatedORderItemsArray.get(i);
            if (orderItem.isBogoActive()) {
                int value1 = 0, value2 = 0;
                if (orderItem.getType().equals("dish")) {
                    value1 = orderItem.getQuantity();
                    dishItemsCounter += orderItem.getQuantity();
                } else if (orderItem.getType().equals("bogo_dish")) {
                    value2 = orderItem.getQuantity();
                    bogoItemsCounter += orderItem.getQuantity();
                }
                if (bogoItemsCounter > dishItemsCounter && updatedORderItemsArray.size() > i + 1) {
                    updatedORderItemsArray.set(i, updatedORderItemsArray.get(i + 1));
                    updatedORderItemsArray.set(i + 1, orderItem);
                    i--;
                    bogoItemsCounter -= value2;
                    dishItemsCounter -= value1;
                }
            }
        }
    }

    /**
     * On a match with the same type, the existing row's quantity is raised by 1 before returning
     * true, so a call both tests and merges.
     */
    private boolean doesBogoItemExist(OrderItem orderItem, ArrayList<OrderItem> orderItems) {
        for (OrderItem o2 : orderItems) {
            if (o2.getItem_id() == orderItem.getItem_id()) {
                ArrayList<OrderGroup> apiGroupsItems = orderItem.getGroups();
                ArrayList<OrderGroup> orderGroupsItems = o2.getGroups();
                ArrayList<OrderItem> apiItems = new ArrayList<>();
                ArrayList<OrderItem> orderItems1 = new ArrayList<>();

                for (OrderGroup orderGroup : apiGroupsItems) {
                    apiItems.addAll(orderGroup.getItems());
                }

                for (OrderGroup orderGroup : orderGroupsItems) {
                    orderItems1.addAll(orderGroup.getItems());
                }

                if (apiItems.size() != orderItems1.size()) {
                    continue;
                }

                if (apiItems.size() > 0 && orderItems1.size() > 0) {
                    if (areVariantsSame(apiItems, orderItems1)) {
                        if (o2.getType().equals(orderItem.getType())) {
                            o2.setQuantity(o2.getQuantity() + 1);
                            return true;
                        }
                    }
                } else if (apiItems.size() == 0 && orderItems1.size() == 0) {
                    if (o2.getType().equals(orderItem.getType())) {
                        o2.setQuantity(o2.getQuantity() + 1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Flags the banner on every listing with the saved item's id and clears it on all others,
     * refreshing each menu's list.
     */
    public void showBogoBannerUnderOrderItem(ZMenuItem savedItem) {
        for (ZMenu zMenu : mDeliveryMenus) {
            for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                for (ZMenuItem menuItem : zMenuCategory.getItems()) {
                    if (menuItem.getId() == savedItem.getId()) {
                        menuItem.setIsBogoBannerShown(true);
                    } else {
                        menuItem.setIsBogoBannerShown(false);
                    }
                }
            }

            if (activityCallbacks != null) {
                activityCallbacks.refreshList(mDeliveryMenus.indexOf(zMenu));
            }
        }
    }

    @Override
    public void hideBogoBannerUnderOrderItems() {
        if (mBogoSelectedItems != null && (mBogoSelectedItems.size() % 2 == 0)) {
            for (ZMenu zMenu : mDeliveryMenus) {
                for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                    for (ZMenuItem menuItem : zMenuCategory.getItems()) {
                        menuItem.setIsBogoBannerShown(false);
                    }
                }

                if (activityCallbacks != null) {
                    activityCallbacks.refreshList(mDeliveryMenus.indexOf(zMenu));
                }
            }
        }
    }


    /**
     * Checks if a food item with the same id & variants exists in the cart categories and updates its quantity
     *
     * @param o                     - OrderItem which is to be stored in order
     * @param action                - 1 when adding this item, 0 when removing it
     * @param tempOrderItem         - receives the item id when the existing item's quantity drops to 0
     * @param menuItemQuantity      - quantity to add or remove
     * @param isContentSyncForPlans - when true, the quantity to add or remove is 1
     * @return true if the item exists
     */
    private boolean isExistingInCartCategories(OrderItem o, int action, OrderItem tempOrderItem, int menuItemQuantity, boolean isContentSyncForPlans) {
        // A content sync always changes the quantity by 1.
        if(isContentSyncForPlans)
            menuItemQuantity = 1;
        // A null list is replaced with an empty one, and nothing can match.
        if (cartCategories == null) {
            cartCategories = new ArrayList<>();
            return false;
        } else {
            // Searches every category and stops at the first row with the same id and options. The
            // quantity rules are the same as in isExisting; returning inside the loops avoids
            // iterating a changed list.
            for (CartCategory c : cartCategories) {
                ArrayList<OrderItem> itemsForBreadCrumbs = c.getOrderItems();
                for (OrderItem o1 : itemsForBreadCrumbs) {
                    if (o1.getItem_id() == o.getItem_id()) {
                        ArrayList<OrderGroup> apiGroupsItems = o.getGroups();
                        ArrayList<OrderGroup> orderGroupsItems = o1.getGroups();
                        ArrayList<OrderItem> apiItems = new ArrayList<>();
                        ArrayList<OrderItem> orderItems = new ArrayList<>();

                        for (OrderGroup orderGroup : apiGroupsItems) {
                            apiItems.addAll(orderGroup.getItems());
                        }

                        for (OrderGroup orderGroup : orderGroupsItems) {
                            orderItems.addAll(orderGroup.getItems());
                        }

                        if (apiItems.size() != orderItems.size()) {
                            continue;
                        }

                        if (apiItems.size() > 0 && orderItems.size() > 0) {
                            if (areVariantsSame(apiItems, orderItems)) {
                                //If the OrderItem is of same itemId and variants as the item to be stored then...
                                if (action == 1) {
                                    o1.setQuantity(o1.getQuantity() + menuItemQuantity);
                                } else if (action == 0) {
                                    if (o1.getQuantity() > 1 && o1.getQuantity() - menuItemQuantity > 0) {
                                        o1.setQuantity(o1.getQuantity() - menuItemQuantity);
                                    } else {
                                        o1.setQuantity(0);
                                        tempOrderItem.item_id = o1.item_id;
                                    }
                                }
                                return true;
                            }
                        } else if (apiItems.size() == 0 && orderItems.size() == 0) {
                            //If the OrderItem is of same itemId as the item to be stored and has no variants then...
                            if (action == 1) {
                                o1.setQuantity(o1.getQuantity() + menuItemQuantity);
                            } else if (action == 0) {
                                if (o1.getQuantity() > 1 && o1.getQuantity() - menuItemQuantity > 0) {
                                    o1.setQuantity(o1.getQuantity() - menuItemQuantity);
                                } else {
                                    o1.setQuantity(0);
                                    tempOrderItem.item_id = o1.item_id;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    //Function to check whether two item are same or not (ie their details)
    private boolean areTwoOrderItemsSame(OrderItem o1, OrderItem oi) {
        // Either item null gives false. Otherwise they match when ids are equal and the flattened
        // option ids form the same multiset.
        if (o1 == null || oi == null) {
            return false;
        }
        if (o1.getItem_id() == oi.getItem_id()) {
            ArrayList<OrderGroup> apiGroupsItems = oi.getGroups();
            ArrayList<OrderGroup> orderGroupsItems = o1.getGroups();
            ArrayList<OrderItem> apiItems = new ArrayList<>();
            ArrayList<OrderItem> orderItems = new ArrayList<>();

            for (OrderGroup orderGroup : apiGroupsItems) {
                apiItems.addAll(orderGroup.getItems());
            }

            for (OrderGroup orderGroup : orderGroupsItems) {
                orderItems.addAll(orderGroup.getItems());
            }

            if (apiItems.size() != orderItems.size()) {
                return false;
            }

            if (apiItems.size() > 0 && orderItems.size() > 0) {
                return areVariantsSame(apiItems, orderItems);
            } else if (apiItems.size() == 0 && orderItems.size() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeFromMBogoSelectedItems(OrderItem orderItem) {
        for (OrderItem o2 : mBogoSelectedItems) {
            if (o2.getItem_id() == orderItem.getItem_id()) {
                ArrayList<OrderGroup> apiGroupsItems = orderItem.getGroups();
                ArrayList<OrderGroup> orderGroupsItems = o2.getGroups();
                ArrayList<OrderItem> apiItems = new ArrayList<>();
                ArrayList<OrderItem> orderItems = new ArrayList<>();

                for (OrderGroup orderGroup : apiGroupsItems) {
                    apiItems.addAll(orderGroup.getItems());
                }

                for (OrderGroup orderGroup : orderGroupsItems) {
                    orderItems.addAll(orderGroup.getItems());
                }

                if (apiItems.size() != orderItems.size()) {
                    continue;
                }

                if (apiItems.size() > 0 && orderItems.size() > 0) {
                    if (areVariantsSame(apiItems, orderItems)) {
                        mBogoSelectedItems.remove(o2);
                        break;
                    }
                } else if (apiItems.size() == 0 && orderItems.size() == 0) {
                    mBogoSelectedItems.remove(o2);
                    break;
                }
            }
        }
    }


    //Saving the state; the fragments are removed if saving fails
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Keys match those setDataFromBundle reads. The cart, the available order and the
            // event id are not saved, so a restored activity has checkForSavedCart true and
            // refetches the cart.
            outState.putBoolean("savedState", true);
            outState.putBoolean("is_pre_address", isPreAddress);

            outState.putString("auth_key", vendorAuthKey);

            outState.putInt("vendor_id", vendorId);

            outState.putString("type", mType);
            if (expressItems != null && expressItems.size() > 0) {
                outState.putStringArrayList("expressItem", expressItems);
                outState.putStringArray("expressItem", expressItems.toArray(new String[0])); // onCreate reads this key back with getStringArray
            }

            outState.putBoolean("isReordering", isReordering);

            outState.putInt("res_id", resId);

            // Subzone and address are saved only when set, so the restored precedence in
            // setDataFromBundle sees just the one in use.
            if (mDeliverySubzoneId > 0) {
                outState.putInt("deliverySubzoneId", mDeliverySubzoneId);
            }

            if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {

                outState.putSerializable("selectedAddress", userSelectedAddress);
            }

            outState.putString("preferred_mode", mPreferredMode);


        } catch (Throwable e) {
            CrashReporter.logException(e);
            outState.remove("savedState");
            removeAllFragments();
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Used when saving state fails, so the fragments aren't restored without the data they read
     * from this activity.
     */
    private void removeAllFragments() {
        try {
            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                    beginTransaction();

            DeliveryInfoFragment mDeliveryInfoFragment = (DeliveryInfoFragment) getSupportFragmentManager().findFragmentByTag(IMF_TAG);
            if (mDeliveryInfoFragment != null && mDeliveryInfoFragment.isAdded()) {
                mfragmentTransaction.remove(mDeliveryInfoFragment);
            }
            DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
                mfragmentTransaction.remove(mDeliveryMenuFragment);
            }
            CartFragment mCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
            if (mCartFragment != null && mCartFragment.isAdded()) {
                mfragmentTransaction.remove(mCartFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public boolean shouldBogoBannerBeShown() {
        return (mBogoSelectedItems != null && (mBogoSelectedItems.size() % 2 == 1));
    }

    @Override
    public void removeDeliveryMenuFragment() {
        try {
            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().beginTransaction();
            DeliveryMenuFragment mDeliveryMenuFragment = (DeliveryMenuFragment) getSupportFragmentManager().findFragmentByTag(DMF_TAG);
            if (mDeliveryMenuFragment != null && mDeliveryMenuFragment.isAdded()) {
                mfragmentTransaction.remove(mDeliveryMenuFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public boolean showRemoveTreatsItemDialog(String title, String message, CustomDialog.DialogClickListener dialogClickListener,
                                              DialogInterface.OnCancelListener onCancelListener, int deliveryMenuItemID, String source) {
        boolean isDialogShown =  true;
        try {
            if (!DeviceUtils.isActivityInvalid(this)) {
                CustomDialog.DialogClickListener treatsDialogCallback = new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialogClickListener.onPositiveButtonClicked(dialog);
                        trackActionOnRemoveTreatDishDialog("O2FreeDishRemovePopUpKeepClicked",deliveryMenuItemID,source);
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialogClickListener.onNegativeButtonClicked(dialog);
                        trackActionOnRemoveTreatDishDialog("O2FreeDishRemovePopUpRemoveClicked",deliveryMenuItemID,source);
                    }
                };
                new ZTreatsCustomDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButtonProperties(ResourceUtils.getString(R.string.ordersdk_keep), ResourceUtils.getColor(R.color.color_green))
                        .setNegativeButtonProperties(ResourceUtils.getString(R.string.ordersdk_remove), ResourceUtils.getColor(R.color.color_text_grey))
                        .setDialogClickListener(treatsDialogCallback)
                        .setOnCancelListener(onCancelListener)
                        .show().setCancelable(true);
                trackActionOnRemoveTreatDishDialog("O2FreeDishRemovePopUpShown",deliveryMenuItemID,source);
                return isDialogShown;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return false;
    }

    private void trackActionOnRemoveTreatDishDialog(String eventName, int deliveryMenuItemID, String source) {
        AnalyticsTracker.track(AnalyticsEventBuilder.builder()
                .eventName(eventName)
                .firstValue(String.valueOf(deliveryMenuItemID))
                .secondValue(String.valueOf(resId))
                .thirdValue(String.valueOf(source))
                .build()
        );
    }
    @Override
    public boolean isTreatsApplicable() {

        if ((deliveryMenuInfo != null && deliveryMenuInfo.isTreatsUserSubscribed()) ||
                isTreatsSubscriptionAddedToCart()) {
            return true;
        }
        return false;
    }

    @Override
    public void removeDeliveryInfoFragment() {
        try {
            FragmentTransaction mfragmentTransaction = getSupportFragmentManager().
                    beginTransaction();
            DeliveryInfoFragment mDeliveryInfoFragment = (DeliveryInfoFragment) getSupportFragmentManager().findFragmentByTag(IMF_TAG);
            if (mDeliveryInfoFragment != null && mDeliveryInfoFragment.isAdded()) {
                mfragmentTransaction.remove(mDeliveryInfoFragment);
            }
            mfragmentTransaction.commit();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * 0 and -1 mean no slot chosen; uploadFinished resets both when the server sends new slots.
     */
    private int mSelectedSlotId = 0, mSelectedSlotPosition = -1;

    @Override
    public int getPreOrderEventId() {
        return mPreOrderEventId;
    }

    @Override
    public int getSelectedTimeSlotId() {
        return mSelectedSlotId;
    }

    @Override
    public void setSelectedTimeSlotId(int selectedTimeSlotId) {
        mSelectedSlotId = selectedTimeSlotId;
    }

    @Override
    public void setSelectedTimeSlotPosition(int selectedTimeSlotPosition) {
        mSelectedSlotPosition = selectedTimeSlotPosition;
    }

    @Override
    public int getSelectedTimeSlotPosition() {
        return mSelectedSlotPosition;

    }

    @Override
    public ZMenuItem getTreatsFreeDishItem() {
        return treatsFreeDishItem;
    }

    /**
     * Iteration works on a snapshot of the copy-on-write list, so a callback may unregister itself
     * during timeSlotChanged without breaking the loop.
     */
    private CopyOnWriteArrayList<TimeSlotChangedCallback> timeSlotChangedCallbacks = new CopyOnWriteArrayList<>();

    public void addTimeSlotChangedCallback(TimeSlotChangedCallback timeSlotChangedCallback) {
        synchronized (timeSlotChangedCallbacks) {
            timeSlotChangedCallbacks.add(timeSlotChangedCallback);
        }
    }

    public void removeTimeSlotChangedCallback(TimeSlotChangedCallback timeSlotChangedCallback) {
        synchronized (timeSlotChangedCallbacks) {
            timeSlotChangedCallbacks.remove(timeSlotChangedCallback);
        }
    }

    public void timeSlotChanged(int position) {
        synchronized (timeSlotChangedCallbacks) {
            Iterator<TimeSlotChangedCallback> iter = timeSlotChangedCallbacks.iterator();
            while (iter.hasNext()) {
                TimeSlotChangedCallback callback = iter.next();
                callback.timeSlotChanged(position);
            }
        }
    }

    @Override
    public void uploadStarted(int requestId, int eventId, String url, Object tag) {

    }

    @Override
    public void uploadFinished(int requestId, int resultCode, int networkResponseCode, Object tag, int failureReason, boolean isFailed, String downloadedResource) {

        if (requestId == 2100) {
            if (isFailed && (tag != null) && (tag instanceof MakeOnlineOrderResponse)) {
                MakeOnlineOrderResponse makeOnlineOrderResponse = (MakeOnlineOrderResponse) tag;
                int code = makeOnlineOrderResponse.getCode();
                //The user has to pick a new pre order slot
                if (code == 7) {
                    ArrayList<PreOrderSlot> preOrderSlots = makeOnlineOrderResponse.getPreOrderSlots();
                    if ((preOrderSlots != null) && (!preOrderSlots.isEmpty())) {
                        deliveryMenuInfo.getPreOrderInfo().setPreOrderSlots(makeOnlineOrderResponse.getPreOrderSlots());
                        mSelectedSlotPosition = -1;
                        mSelectedSlotId = 0;

                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(IMF_TAG);
                        if (fragment != null && fragment.isAdded() && fragment instanceof DeliveryInfoFragment) {
                            ((DeliveryInfoFragment) fragment).refreshTimeSlots();
                        }

                        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(CART_FRAGMENT_TAG);
                        if (fragment2 != null && fragment2.isAdded() && fragment2 instanceof CartFragment) {
                            ((CartFragment) fragment2).refreshTimeSlots();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (mPreOrderEventId > 0) {
            ZUtil.removeSavedCartFromCache();
        }
        orderSDK.removeLocationChangedCallback(this);
        if (mUserLoggedInCallBack != null) {
            UserLoginNotifier.unregister(mUserLoggedInCallBack);
        }
        UploadManager.removeCallback(this);
        super.onDestroy();
    }

    /**
     * Combines the full restaurant parameters, the item details and the page name; the add-to-cart
     * event below is built the same way.
     */
    private void logCleverTapEventRemovedFromCart(ZMenuItem menuItem, String cartOrMenu) {
        HashMap<String, Object> eventParams = new HashMap<>();
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            eventParams.putAll(Analytics.getAllRestaurantParams(deliveryMenuInfo.getRestaurant()));
        }
        eventParams.putAll(getItemDetails(menuItem));
        eventParams.put("Page", cartOrMenu);
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2RemovedFromCart")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    private void logCleverTapEventAddedToCart(ZMenuItem menuItem, String cartOrMenu) {
        HashMap<String, Object> eventParams = new HashMap<>();
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
            eventParams.putAll(Analytics.getAllRestaurantParams(deliveryMenuInfo.getRestaurant()));
        }
        eventParams.putAll(getItemDetails(menuItem));
        eventParams.put("Page", cartOrMenu);
        Analytics.sendEvent(BridgeMessage.builder()
                .name("O2AddedToCart")
                .extras(eventParams)
                .async(true)
                .persistent(true)
                .silent(true)
                .build());
    }

    /**
     * Blank names and categories are left out. The price is the item's total price formatted with
     * the current currency settings.
     */
    private HashMap<String, Object> getItemDetails(ZMenuItem menuItem) {
        String itemName = menuItem.getName();
        double itemCost = menuItem.getTotalPrice();
        HashMap<String, Object> eventParams = new HashMap<>();
        if (!StringUtils.isBlank(itemName)) {
            eventParams.put("ItemName", itemName);
        }
        boolean isCustomizable = ((menuItem.getGroups() != null) && (!menuItem.getGroups().isEmpty()));
        eventParams.put("HasCustomizations", isCustomizable);
        eventParams.put("ItemPrice", CurrencyFormatter.format(currency, itemCost, isCurrencySuffix));
        boolean hasImage = !StringUtils.isBlank(menuItem.getImageUrl());
        eventParams.put("HasImage", hasImage);
        String category = retrieveCategoryName(menuItem);
        if (!StringUtils.isBlank(category)) {
            eventParams.put("ItemCategory", category);
        }
        return eventParams;
    }

    /**
     * Returns the name of the first category listing the item's id, or an empty string when none
     * does or no menus are loaded.
     */
    private String retrieveCategoryName(ZMenuItem menuItem) {
        if (deliveryMenuInfo != null && deliveryMenuInfo.getMenus() != null && !deliveryMenuInfo.getMenus().isEmpty()) {
            for (ZMenu zMenu : deliveryMenuInfo.getMenus()) {
                for (ZMenuCategory zMenuCategory : zMenu.getCategories()) {
                    for (ZMenuItem tempItem : zMenuCategory.getItems()) {
                        if (tempItem.getId() == menuItem.getId()) {
                            return zMenuCategory.getName();
                        }
                    }
                }
            }
        }

        return "";
    }
}
