/*
 * Shows a status screen with an optional saved cart and the user's live open orders and
 * pre-orders, which are fetched in the background. onActivityCreated reads the arguments and
 * shared preferences, fills the saved-cart card and starts GetAllUserActiveTabs. That task's
 * onFinish either rebuilds two row lists through displayOpenOrderItem or shows an empty or error
 * state in noContentView. Each row can call the restaurant, open support chat or open the order
 * details; chat runs through startChat, a login round trip with request code 9, and the
 * chat-config callbacks. Push notifications and the refresh button rerun the same fetch.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.ZTabsCollection;
import com.library.zomato.ordering.order.home.api.GetMintTabsAsync;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.library.zomato.ordering.utils.OrderEmptyStateDrawables;
import com.library.zomato.ordering.utils.ZOrderHelperFunctions;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.resources.models.TabNotification;

import java.util.ArrayList;

public class OrderStatusFragment extends ZomatoFragment implements FragmentCompat.OnRequestPermissionsResultCallback, ChatConfigCallback {

    /**
     * Cached in onActivityCreated; every later handler uses this instead of calling getActivity
     * again.
     */
    private Activity mActivity;
    /**
     * Holds this fragment so anonymous listeners can pass it to PhoneCallDialog.
     */
    private Fragment mFragment;
    private View mGetView;
    /**
     * Display width in pixels, read once; getSeparatorView uses a twentieth of it as side margins.
     */
    private int width;
    /**
     * Kept after a call button click so a later permission grant in onRequestPermissionsResult can
     * reuse the same dialog.
     */
    private PhoneCallDialog zcaller;
    /**
     * Delivery subzone read from preferences when the saved cart has no usable address; 0 means
     * none, and navigateToRestaurant then sends neither value.
     */
    private int mDeliverySubzoneId;
    private NoContentView noContentView;

    private OrderSDK orderSDK;

    private SavedCart mSavedCart;

    private UserAddress mUserSelectedAddress;
    /**
     * When true, a failed tab fetch shows no error or empty view, so the saved-cart card stays the
     * only content.
     */
    private boolean isSavedCart = false;
    /**
     * Set once a tab response reports status "success", even if it holds no tabs;
     * confirmDiscardCart then skips the empty view.
     */
    private boolean isOpenOrders = false;

    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished, so repeated chat taps do not start
     * a second config fetch.
     */
    boolean getKonotorChatSettingsRunning = false;

    boolean cancelled = false;
    private LayoutInflater inflater;

    SharedPreferences prefs;
    int browserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ZUtil.ZLog("onCreateView", this.toString());
        // Kept for displayOpenOrderItem, which inflates one row per tab long after this method
        // returns.
        this.inflater = inflater;
        return inflater.inflate(
                R.layout.ordering_order_status_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mFragment = this;
        mGetView = getView();
        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // getArguments is dereferenced below without a null check, so the fragment must always be
        // created with an arguments Bundle.
        Bundle intentExtras = getArguments();
        prefs = OrderSDK.getInstance().getSharedPreferences();
        orderSDK = OrderSDK.getInstance();
        browserId = prefs.getInt("uid", 0);
        setupActionBar();
        // The saved-cart card is shown only when the "savedCart" argument exists and holds a
        // non-null SavedCart; every other case hides it.
        if (intentExtras.containsKey("savedCart")) {
            mSavedCart = (SavedCart) intentExtras.getSerializable("savedCart");
            if (mSavedCart != null) {
                isSavedCart = true;
                toggleSavedCartContainerVisibility(true);
                // A saved address counts only with an id above 0; otherwise the stored subzone id
                // is used as the delivery location.
                if(mSavedCart.getUserAddress() != null && mSavedCart.getUserAddress().getId() > 0) {
                    mUserSelectedAddress = mSavedCart.getUserAddress();
                } else {
                    mDeliverySubzoneId = prefs.getInt("PREF_KEY_SUBZONE_ID", 0);
                }
                // The progress spinner is hidden at once, so the saved cart is visible while the
                // tab fetch is still running.
                mGetView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                final Restaurant restaurant = mSavedCart.getRestaurant();
                ArrayList<OrderItem> dishes = mSavedCart.getOrder().getDishes();
                // If the restaurant is missing or has an id of 0 or less, the card stays visible
                // but is not filled and gets no click handlers.
                if (restaurant != null && restaurant.getId() > 0){
                    final int resId = restaurant.getId();
                    ((RestaurantSnippet) mGetView.findViewById(R.id.restaurant_snippet)).setRestaurant(restaurant);
                    // Joins the dish names with ", " and no trailing separator; dishes A, B, C
                    // give "A, B, C", and an empty list leaves the text "".
                    String cart_text="";
                    for(int k=0;k<dishes.size();k++){
                        if (k==(dishes.size()-1)){
                            cart_text=cart_text+dishes.get(k).item_name;
                            break;
                        }
                        cart_text=cart_text+dishes.get(k).item_name+", ";
                    }
                    ((TextView)mGetView.findViewById(R.id.cart_dish_text)).setText(cart_text);
                    // The item count comes from ZOrderHelperFunctions, not from the number of
                    // dishes; a count above 1 picks the plural string, while 0 or 1 picks the
                    // singular one.
                    int itemsCount=ZOrderHelperFunctions.getItemsCount(dishes);
                    if (itemsCount > 1){
                        cart_text = ResourceUtils.getFormattedString(R.string.items, itemsCount);
                    } else {
                        cart_text = ResourceUtils.getFormattedString(R.string.item, itemsCount);
                    }
                    ((TextView)mGetView.findViewById(R.id.cart_item_count)).setText(cart_text);
                    ((TextView)mGetView.findViewById(R.id.cart_total)).setText(ZUtil.getPriceString(restaurant.getCurrency(),
                                    Double.valueOf(mSavedCart.getOrder().getSubtotal2().get(0).getTotal_cost()), restaurant.isCurrencySuffix()));

                    // Tapping either the cart contents or the restaurant snippet opens that
                    // restaurant's menu with the remembered delivery location.
                    mGetView.findViewById(R.id.cart_contents_main_container).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            navigateToRestaurant(resId);
                        }
                    });

                    mGetView.findViewById(R.id.restaurant_snippet).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            navigateToRestaurant(resId);
                        }
                    });

                    mGetView.findViewById(R.id.tv_discard_cart).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDiscardCart();
                        }
                    });

                }
            } else {
                toggleSavedCartContainerVisibility(false);
            }
        } else {
            toggleSavedCartContainerVisibility(false);
        }
        // Starts the tab fetch before retry assigns noContentView; the result handler relies on
        // that field, which is set right after this call returns.
        GetAllUserActiveTabs();

        retry();

    }
    /**
     * Shows or hides the whole saved-cart card; hiding uses GONE so the order lists move up into
     * its space.
     */
    private void toggleSavedCartContainerVisibility(boolean setVisible){
        if (setVisible)
            mGetView.findViewById(R.id.saved_cart_layout).setVisibility(View.VISIBLE);
        else mGetView.findViewById(R.id.saved_cart_layout).setVisibility(View.GONE);

    }
    /**
     * Asks for confirmation before dropping the cached saved cart; on "yes" the card is hidden,
     * and the empty-state view appears only if no successful tab response has arrived yet.
     */
    private void confirmDiscardCart(){
        new CustomDialog.Builder(mActivity).setMessage(getResources().getString(R.string.discard_saved_cart_confirm_message))
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        ZUtil.removeSavedCartFromCache();
                        toggleSavedCartContainerVisibility(false);
                        if (!isOpenOrders)
                            setListEmptyView();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show().setCancelable(true);
    }
    /**
     * Builds the menu-page Bundle with the selected address if it has an id above 0, else the
     * subzone id if above 0, else neither, then hands it to OrderSDK with the flow tag
     * "OrderStatusSavedCart".
     */
    private void navigateToRestaurant(int resId){
        ZTracker.logGAEvent(mActivity, "O2_INTENT", "ViewMenu", "SavedCart_resid=" + resId);
        Bundle bundle = new Bundle();
        if (mUserSelectedAddress != null && mUserSelectedAddress.getId() > 0)
            bundle.putSerializable("selectedAddress", mUserSelectedAddress);
        else if (mDeliverySubzoneId > 0)
            bundle.putSerializable("deliverySubzoneId", mDeliverySubzoneId);

        bundle.putInt("res_id", resId);
        bundle.putString("Flow", "OrderStatusSavedCart");
        OrderSDK.openRestaurantMenuPage(mActivity, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // If a request has been generated for the login by the SDK, then try to resume the
        // initiated action.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK){
            startChat();
        }
    }

    /**
     * Only wires the refresh button: a tap shows the spinner, hides the message view and
     * refetches, and onFinish later hides the spinner again.
     */
    private void retry() {

        noContentView = (NoContentView) mGetView.findViewById(R.id.no_content_layout);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                mGetView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
                noContentView.setVisibility(View.GONE);

                GetAllUserActiveTabs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupActionBar() {

        UiUtils.setActionBarTitle(mActivity.getResources().getString(
                R.string.status), mActivity);
    }

    //Lifecycle events

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Consumes the toolbar home button by sending it to the activity's back handling; every other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                mActivity.onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;

    }


    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Options-menu participation is turned on so the home button reaches onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    /**
     * Appends one status row to the given container; the third argument only decides whether the
     * row's bottom separator is shown.
     */
    private void displayOpenOrderItem(final ZTab tab, LinearLayout view,
                                      final boolean isPreOrderItem) {


        View _view = inflater.inflate(R.layout.ordering_order_status_item, null);
        // A tab with a null or blank id still adds an empty LinearLayout, so the container always
        // gains one child per tab.
        if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {

            final Restaurant restaurant = tab.getRestaurant();
            // Without a restaurant id above 0, the inflated row is added unbound, with no text or
            // click handlers.
            if (restaurant != null && restaurant.getId() > 0) {

                restaurant.getId();

                ((RestaurantSnippet) _view.findViewById(R.id.restaurant_snippet)).setRestaurant(restaurant);

                // The delivery label is set only when non-empty; the text color is applied in
                // either case, based on the tab.
                if (tab.getDeliveryLabel() != null && tab.getDeliveryLabel().length() > 0) {
                    ((TextView) _view.findViewById(R.id.order_status_body)).setText(tab.getDeliveryLabel());
                }
                ZOrderHelperFunctions.setDeliveryStatusTextColor(tab, (TextView) _view.findViewById(R.id.order_status_body));
                // The timing block is hidden entirely when the tab has no delivery time text.
                if (tab.getDeliveryTimeText() != null && tab.getDeliveryTimeText().length() > 0) {
                    ((TextView) _view.findViewById(R.id.order_status_timing)).setText(tab.getDeliveryTimeText());
                    _view.findViewById(R.id.order_status_layout).setVisibility(View.VISIBLE);
                } else {
                    _view.findViewById(R.id.order_status_layout).setVisibility(View.GONE);
                }

                // The helper decides whether the call button appears; the click handler then also
                // requires more than three non-space characters and a value other than "NA" before
                // it dials.
                if (ZOrderHelperFunctions.doesPhoneNumberExistsAndItsValueIsNotEqualToNA(restaurant.getPhone())) {
                    _view.findViewById(R.id.bt_restaurant_call).setVisibility(View.VISIBLE);
                    _view.findViewById(R.id.bt_restaurant_call).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (restaurant.getPhone() != null && restaurant.getPhone().trim().length() > 3 && !restaurant.getPhone().equals("NA")) {
                                zcaller = new PhoneCallDialog(mFragment,
                                        restaurant.getPhone(), restaurant.getId());
                                callRestaurant();
                            }
                        }
                    });
                } else {
                    _view.findViewById(R.id.bt_restaurant_call).setVisibility(View.GONE);
                }

                // When CommonLib.isKonotorEnabled is true, chat starts in-app; otherwise the
                // ContactZomato screen opens with this tab's id.
                _view.findViewById(R.id.chat_support_container).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (CommonLib.isKonotorEnabled) {
                            startChat();
                        } else {

                            Intent contactZomato = new Intent(getActivity(), ContactZomato.class);
                            contactZomato.putExtra("tab_id", tab.getId());
                            startActivity(contactZomato);

                        }

                    }
                });

                // Opens the full order details screen for this tab.
                _view.findViewById(R.id.view_order_details_container).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openTab(tab);
                    }
                });

                ZSeparator view1 = (ZSeparator) _view.findViewById(R.id.bottom_separator);
                // Hiding the separator on a row lets the next section header follow the row
                // directly.
                if (isPreOrderItem)
                    view1.setVisibility(View.VISIBLE);
                else view1.setVisibility(View.GONE);
            }

        } else {
            _view = new LinearLayout(mActivity);
        }

        view.addView(_view);

    }


    /**
     * Shows the stored dialog; each call event it reports is logged both as an analytics event and
     * as a GA event.
     */
    private void callRestaurant() {
        zcaller.showWithListener(new CallEventListener() {
            @Override
            public void sendEvents(String event) {
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.builder().setEventName("O2CallTabStatus").setLabel(event).build());
                ZTracker.logGAEvent(mActivity, "OrderStatus", "Call", "");
            }
        });
    }


    /**
     * Builds a thin horizontal divider; with small set, each side is inset by width / 20, so a
     * 1080 px wide screen gives 54 px margins.
     */
    private View getSeparatorView(boolean small) {
        LinearLayout separator = new LinearLayout(getActivity());
        // half of one dp, rounded down to whole pixels first
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, pixels);
        if (small) {
            params.setMargins(width / 20, 0, width / 20, 0);
        }
        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.color_separator_background_dark));
        return separator;
    }


    /**
     * Any non-null notification triggers a full refetch of the open tabs, and any exception thrown
     * here is only printed.
     */
    public void pushReceived(TabNotification tabNotification) {
        try {
            ZUtil.ZLog("OrderStatusFragment", "pushReceived");
            if (tabNotification != null)
                GetAllUserActiveTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner and switches noContentView to type 2 with the no-active-orders image and
     * message; refreshViews is called last so the view draws the new settings.
     */
    private void setListEmptyView() {

        mGetView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        noContentView.setNoContentViewType(2);
        noContentView.setVisibility(View.VISIBLE);
        // Loading the image can run out of memory; the error is reported and the message is still
        // shown without the image.
        try {
            noContentView.setImageDrawable(OrderEmptyStateDrawables.NO_ACTIVE_ORDER);
        } catch (OutOfMemoryError error) {
            CrashReporter.logException(error);
        }
        noContentView.setMessage(mActivity.getResources().getString(R.string.no_active_orders));
        noContentView.refreshViews();
    }


    /**
     * A logged-in user gets the chat-config fetch unless one is already running; otherwise login
     * starts with request code 9, and onActivityResult calls this method again on success.
     */
    private void startChat() {
        if (ZUtil.isUserLoggedIn(mActivity)) {
            if (!getKonotorChatSettingsRunning) {
                ChatConfigLoader.fetchChatConfig(mActivity, this, ChatType.ORDER);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "OrderStatus");
            OrderSDK.getInstance().initiateLoginForResult(this, 9, bundle);
        }
    }

    /**
     * Callback from ChatConfigLoader; isAdded guards against touching the view after the fragment
     * has been detached.
     */
    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
        if (this.isAdded())
            mGetView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    }

    /**
     * Once the config is loaded, the chat conversations open through the Hotline library; a
     * failure there is only reported, and the spinner is hidden either way.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        if (this.isAdded()) {
            try {
                ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DetailsPage");
                Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            mGetView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        }
    }

    /**
     * The details screen receives only the tab id under "tabId" and loads the rest itself.
     */
    private void openTab(ZTab tab) {

        Intent details = new Intent(mActivity, CrystalDetailsActivity.class);
        details.putExtra("tabId", tab.getId());
        startActivity(details);
    }

    /**
     * Handles only request code 6; a grant places the call with the dialog kept from the last call
     * button click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6) {
            // An empty grantResults with a non-empty permissions array is treated like a denial,
            // so the first permission is requested again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                if (zcaller != null)
                    callRestaurant();
            } else if (permissions.length > 0) {
                // permission denied, ask for it again
                PermissionHelper.requestPermissionForFragment(new ActivityUtils.PermissionRequest(permissions[0], mActivity), this, requestCode, true, null);
            }
        }
    }

    /**
     * Fetches the open tabs on the shared AsyncTask thread pool, so this fetch does not wait
     * behind other AsyncTasks, and rebuilds both lists when the result arrives.
     */
    private void GetAllUserActiveTabs() {
        GetMintTabsAsync getOpenTabTask = new GetMintTabsAsync(mActivity) {
            @Override
            protected void onStart() {
            }

            @Override
            protected void inProgress() {

            }

            @Override
            protected void onFinish(Boolean success, ZTabsCollection tabCollection) {
                // The result may arrive after the fragment is detached; in that case nothing is
                // touched, including the spinner.
                if (OrderStatusFragment.this.isAdded()) {
                    mGetView.findViewById(R.id.progress_container).setVisibility(View.GONE);
                    // When success is true but the status is not "success", only the spinner is
                    // hidden and the lists keep their previous contents.
                    if (success) {
                        if (tabCollection.getStatus() != null && tabCollection.getStatus().equalsIgnoreCase("success")) {
                            ZUtil.ZLog("TabCollection", "Response Success");
                            isOpenOrders = true;
                            mGetView.findViewById(R.id.open_orders_header).setVisibility(View.VISIBLE);
                            if (tabCollection.getOrderingTabs() != null) {
                                ZUtil.ZLog("TabCollection", "Ordering Tabs");
                                // The local tab store is emptied, then refilled with every tab in
                                // the response, so it mirrors only the latest fetch.
                                OrderingTabStore tabStore = new OrderingTabStore(mActivity);
                                tabStore.clearTabStore();
                                if (!tabCollection.getOrderingTabs().isEmpty()) {
                                    // The open-order flag is set to true only for a non-empty
                                    // list; an empty list leaves the stored value unchanged, while
                                    // a null list sets it to false below.
                                    prefs.edit().putBoolean("CURRENTLY_OPEN_ORDER", true).commit();

                                    for (ZTab tab : tabCollection.getOrderingTabs()) {

                                        tabStore.setTab(tab);

                                        if (tab.getStatus() == 1) {

                                        } else if (tab.getStatus() == 2) {


                                        }

                                    }
                                }

                                ArrayList<ZTab> openTabs = new ArrayList<>();
                                ArrayList<ZTab> preOrdersTabs = new ArrayList<>();

                                // Splits the tabs by ZUtil.isPreOrder, keeping the server's order
                                // within each list.
                                for (ZTab tab : tabCollection.getOrderingTabs())
                                    if (ZUtil.isPreOrder(tab))
                                        preOrdersTabs.add(tab);
                                    else
                                        openTabs.add(tab);


                                LinearLayout itemsContainer = (LinearLayout) mGetView
                                        .findViewById(R.id.order_status_items_container);
                                // The containers are cleared first because a refresh or push
                                // reruns this method and would otherwise add duplicate rows.
                                itemsContainer.removeAllViewsInLayout();
                                ZSectionHeader header = ((ZSectionHeader) mGetView.findViewById(R.id.open_orders_header));
                                if (openTabs.size() > 0) {
                                    itemsContainer.setVisibility(View.VISIBLE);
                                    header.setVisibility(View.VISIBLE);

                                } else {
                                    itemsContainer.setVisibility(View.GONE);
                                    header.setVisibility(View.GONE);
                                }


                                for (int i = 0; i < openTabs.size(); i++) {
                                    // The separator is hidden only on the last open order, and
                                    // only when pre-orders follow it; with 3 open orders and 2
                                    // pre-orders, rows 0 and 1 get a separator and row 2 does not.
                                    boolean displayBottomSeparator = i != openTabs.size() - 1 || preOrdersTabs == null || preOrdersTabs.size() <= 0;

                                    displayOpenOrderItem(openTabs.get(i), itemsContainer, displayBottomSeparator);

                                }

                                LinearLayout itemsContainer_preOrders = (LinearLayout) mGetView
                                        .findViewById(R.id.pre_order_items_container);
                                itemsContainer_preOrders.removeAllViewsInLayout();
                                ZSectionHeader preOrdersHeader = ((ZSectionHeader) mGetView.findViewById(R.id.pre_orders_header));

                                if (preOrdersTabs.size() > 0) {
                                    itemsContainer_preOrders.setVisibility(View.VISIBLE);
                                    preOrdersHeader.setVisibility(View.VISIBLE);

                                } else {
                                    itemsContainer_preOrders.setVisibility(View.GONE);
                                    preOrdersHeader.setVisibility(View.GONE);
                                }

                                for (int i = 0; i < preOrdersTabs.size(); i++) {
                                    // Every pre-order row gets a bottom separator.
                                    displayOpenOrderItem(preOrdersTabs.get(i), itemsContainer_preOrders, true);

                                }


                            } else {
                                prefs.edit().putBoolean("CURRENTLY_OPEN_ORDER", false).commit();

                            }
                        }

                    } else {
                        // With a saved cart on screen, a failed fetch shows nothing more;
                        // otherwise no network gives type 0, an explicit empty tab list gives the
                        // empty state, and any other failure gives type 1.
                        if (!isSavedCart)
                            if (!ApiParams.isNetworkAvailable(mActivity.getApplicationContext())) {
                                noContentView.setNoContentViewType(0);
                                noContentView.setVisibility(View.VISIBLE);

                            } else if (tabCollection != null && tabCollection.getOrderingTabs() != null && tabCollection.getOrderingTabs().size() == 0) {
                                setListEmptyView();
                            } else {
                                noContentView.setNoContentViewType(1);
                                noContentView.setVisibility(View.VISIBLE);
                            }

                    }
                }


            }

        };
        // Runs the task on the shared thread pool instead of the default serial executor, so it
        // can run alongside other AsyncTasks.
        getOpenTabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
