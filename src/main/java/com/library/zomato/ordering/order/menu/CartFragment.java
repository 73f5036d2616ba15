/*
 * Shows the cart screen hosted by DeliveryMenuActivity: a RecyclerView of cart items and bill
 * rows, a proceed button, and tooltip prompts for missing checkout details. Cart state such as the
 * order, menu info, address and time slot lives in the host activity, and setUpData copies it into
 * fields before each calculation or checkout step. Quantity changes reported by
 * CartRecyclerViewAdapter are debounced on calcCartAsyncTasksHandler into a form-encoded
 * CalculateCartAsync request, whose response is written back into mOrder and turned into BillInfo
 * rows. cartProceed enforces the minimum order, then proceed checks name, phone verification,
 * address and time slot, prompting for the first gap or starting checkout with request code 911.
 */
package com.library.zomato.ordering.order.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.FormBody;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.CalculateCart;
import com.library.zomato.ordering.data.CartCategory;
import com.library.zomato.ordering.data.JSONObject;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.VendorOffer;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.PhoneVerificationActivity;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.adapter.CartRecyclerViewAdapter;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbackListener;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.order.menu.viewholders.CartCostInfoViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartDeliveryDetailsViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartProceedButtonViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.DeliveryTimeSlotsViewHolder;
import com.library.zomato.ordering.order.payments.CalculateCartAsync;
import com.library.zomato.ordering.order.payments.PaymentsFragment;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.library.payments.vouchers.Voucher;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.tooltip.Tooltip;
import com.zomato.ui.android.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the activity's time-slot callback and the cart-summary callback, both registered in
 * onActivityCreated and removed in onDestroy, and Tooltip.TooltipListener so that a tooltip passed
 * this fragment can clear the overlays when it closes.
 */
public class CartFragment extends ZomatoSupportFragment implements
        DeliveryMenuActivity.TimeSlotChangedCallback,
        UpdateCartSummaryCallback,
        Tooltip.TooltipListener {
    /**
     * Debounce delay. A quantity change schedules calcCartRunnable this far ahead, and the same
     * delay spaces out the single retry after a rejected or failed response.
     */
    private static final long CALC_CART_CALL_FIRE_DELAY_MILLIS = 500L;
    /**
     * Request code for PhoneVerificationActivity; onActivityResult matches it to refresh the phone
     * row of the delivery-details holder.
     */
    public static final int REQUEST_CODE_VERIFY_PHONE = 300;
    /**
     * Presence of this shared-preference key marks a cart tooltip as showing. Every show*Tooltip
     * method skips when it exists, and the overlay click, onTooltipClose and onBackPressed remove
     * it, so at most one cart tooltip is raised at a time.
     */
    final String CART_TOOLTIP_KEY = "cartTooltipKey";
    protected boolean isReordering;
    /**
     * Hooks handed to the adapter: onUserActionOnItemQuantity shows loaders as soon as the user
     * taps, and calculateCart then decides whether a server recalculation is needed for the
     * changed item.
     */
    CartRecyclerViewAdapter.CartAdapterListener cartAdapterListener = new CartRecyclerViewAdapter.CartAdapterListener() {
        @Override
        public void calculateCart(OrderItem nonappendingItem) {
            //only calculate cart if something changes.
            if (hasOrderChanged(nonappendingItem)) {
                // Both branches schedule a delayed call. While a CalculateCartAsync call is in
                // flight, the queued runnable is removed first so a burst of taps leaves one
                // delayed call; the in-flight response is later dropped in onFinish when its order
                // JSON no longer matches mOrderJson.
                if (!isCalculateCartAsyncRunning) {
                    showLoaderAndFireCall();
                } else {
                    calcCartAsyncTasksHandler.removeCallbacks(calcCartRunnable);
                    showLoaderAndFireCall();
                }
            } else {
                // No change, so the flag raised by onUserActionOnItemQuantity is cleared; while it
                // stays true, onFinish holds back the cost-info refresh.
                callPending = false;
            }
        }

        @Override
        public boolean isCalculateCartAsyncRunning() {
            return isCalculateCartAsyncRunning;
        }

        @Override
        public void onUserActionOnItemQuantity() {
            // callPending stays true until calcCartRunnable fires or calculateCart finds nothing
            // changed.
            showLoaders();
            callPending = true;
        }
    };
    /**
     * Singleton used to report address changes after the in-flow address picker returns.
     */
    private OrderSDK orderSDK;
    private CartFragmentCallbacks cartFragmentCallbacks;
    private Context mContext;
    private Activity mActivity;
    /**
     * Root view cached in onActivityCreated; the tooltip overlay, keyboard checks and tooltip
     * runnables look views up through it.
     */
    private View getView;
    /**
     * The host activity viewed as a data source; setUpData reads every cart field from it, and
     * treats checks and time-slot updates go straight through it.
     */
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    /**
     * Menu type from the activity. The value "express" stops onBackPressed from hiding the cart
     * and makes onHiddenChanged rebind the proceed button on every show.
     */
    private String mType;
    /**
     * Positive only for a pre-order event; requests then send event_id, slot_id and delivery_mode
     * "preorder", and checkout requires a slot.
     */
    private int mPreOrderEventId;
    /**
     * Chosen pre-order slot id; a value below 1 means none chosen, which makes proceed show the
     * time-slot prompt for a pre-order event.
     */
    private int mSelectedSlotId;
    private SharedPreferences prefs;
    private int mDeliverySubzoneId;
    private DeliverySubzone mDeliverySubzone;
    /**
     * Null until a response returns a non-empty payment method list. While null, each request adds
     * include_payment_info=1; proceed passes it to the payment screen.
     */
    private PaymentMethodsHelper mPaymentMethodsCollection;
    /**
     * Kept from the latest response with a non-empty list, so an empty list in a later response
     * does not clear it.
     */
    private ArrayList<VendorOffer.Container> mVendorOfferContainers;
    private boolean mIsCashDisabledWithPlan;
    private String mCashDisabledBottomTextWithPlan;
    private View mStatusBarDummyView;
    /**
     * Voucher from the latest response that had one; added to the checkout bundle only when
     * non-null.
     */
    private Voucher mVoucher;
    /**
     * Optional birth date; proceed sends it as day-month-year text separated by dashes.
     */
    private Date mBirthDate;
    private CartActionBarViewHolder cartActionBarViewHolder;
    private CartProceedButtonViewHolder cartProceedButtonViewHolder;
    /**
     * When non-empty, sent as delivery_mode in place of the address-based choice of delivery or
     * pickup.
     */
    private String mPreferredMode = "";
    /**
     * Listeners added by the show*Prompt methods while scrolling to the details component; each
     * removes itself once scrolling goes idle.
     */
    private RecyclerView.OnScrollListener addressSelectionScrollListener;
    private RecyclerView.OnScrollListener phoneVerificationScrollListener;
    private RecyclerView.OnScrollListener selectTimeSlotScrollListener;
    private RecyclerView.OnScrollListener nameTooltipScrollListener;
    private int resId;
    /**
     * When true, requests carry auth_key and vendor_id, checkout skips the check that the
     * restaurant delivers to the address, and selectAddressInFlow does nothing.
     */
    protected boolean isPreAddress;
    private String vendorAuthKey;
    private int vendorId;
    /**
     * An address counts as chosen only when its id is above 0; that selects delivery mode, turns
     * on the min-order check and is sent as address_id.
     */
    UserAddress userSelectedAddress = new UserAddress();
    private int cityId;
    boolean mIsDeliveringNow = true;
    private ViewHolder viewHolder;
    private int width;
    private int height;
    /**
     * Both sizes are derived from the screen width in wireUpWidgets.
     */
    private int cartButtonsSize;
    private int cartButtonsMargin;
    /**
     * Rebuilt on each accepted response; populateBillInfo appends to whatever list is current.
     */
    private ArrayList<BillInfo> billInfoList;
    private ZMenuInfo deliveryMenuInfo;
    ArrayList<ZMenu> mDeliveryMenus = new ArrayList();
    /**
     * The cart order shared with the activity; setUpData replaces it with the activity's object,
     * and onFinish writes the server's totals into it.
     */
    Order mOrder = new Order();
    Order availableOrder = new Order();
    ArrayList<CartCategory> cartCategories = new ArrayList();
    private CartRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Becomes true the first time checkoutButtonTextCallBack binds the proceed button;
     * onHiddenChanged rebinds on show until then.
     */
    private boolean isSetCartProceedButtonTextFirstTime = false;
    int mStatusBarHeight = 0;
    /**
     * Handler bound to the looper of the thread that builds the fragment; it carries both
     * debounced and retry calls.
     */
    final Handler calcCartAsyncTasksHandler = new Handler();
    /**
     * Guards the one calculation fired from onResume; onHiddenChanged only recalculates once this
     * is true, so the first show does not fire twice.
     */
    boolean onResumeCalled = false;
    /**
     * JSON of the latest order sent by fireCalcCartWithOrderJson; a response built from a
     * different order is ignored.
     */
    String mOrderJson = "";
    /**
     * One retry allowed. From retryCount 0 a failure posts a retry and leaves 1; a second failure
     * sees 1 < 1 false, shows the no-content view and resets to 0. While retryCount equals this
     * limit, a subtotal mismatch is accepted.
     */
    private final int maxRetryLimit = 1;
    private int retryCount = 0;
    /**
     * Set in onStart and cleared at the start of onFinish; the adapter reads it through the
     * listener.
     */
    private boolean isCalculateCartAsyncRunning = false;
    /**
     * True between a quantity tap and the moment its debounced call fires; it blocks onFinish from
     * replacing the loaders with older results.
     */
    boolean callPending = false;
    /**
     * Debounced call body: resets retries so each user change gets its own retry, sends the
     * current order with stale-response comparison on, and clears callPending.
     */
    private Runnable calcCartRunnable = new Runnable() {
        @Override
        public void run() {
            resetRetryCount();
            fireCalcCartWithOrderJson();
            callPending = false;
            // Removes any other queued copy of this same runnable from the handler.
            calcCartAsyncTasksHandler.removeCallbacks(this);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and caches views here; setup waits for onActivityCreated, when the host
        // activity is attached.
        View rootView = inflater.inflate(R.layout.ordering_cart_fragment, container, false);
        viewHolder = new ViewHolder(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView = getView();
        // The host must implement CartFragmentCallbacks and DeliveryMenuActivityDataCallbacks and
        // be a DeliveryMenuActivity; otherwise these casts throw ClassCastException.
        cartFragmentCallbacks = (CartFragmentCallbacks) getActivity();

        // onSaveInstanceState always writes "savedState", so a recreated instance asks the
        // activity to remove it and returns before any setup, leaving adapter and the view holders
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey("savedState") && cartFragmentCallbacks != null) {
            // the fragment is being created with saved state
            cartFragmentCallbacks.removeCartFragment();
            return;
        }

        mActivity = (DeliveryMenuActivity) getActivity();
        mContext = getActivity();
        dmaDataCallbacks = (DeliveryMenuActivityDataCallbacks) getActivity();
        // Mode 0 is Context.MODE_PRIVATE; the same file is reopened lazily by the tooltip methods
        // when prefs is null.
        prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        // Screen size in pixels; width sizes the adapter's cells and the cart buttons.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        orderSDK = OrderSDK.getInstance();

        // Clears a tooltip flag left over from an earlier screen, since any existing key would
        // stop every show*Tooltip call in this instance.
        if (prefs != null && prefs.contains(CART_TOOLTIP_KEY)) {
            prefs.edit().remove(CART_TOOLTIP_KEY).commit();
        }

        if (dmaDataCallbacks != null) {
            if (savedInstanceState != null && savedInstanceState.containsKey("savedState")) {
                // the fragment is being created with saved state
                cartFragmentCallbacks.removeCartFragment();
                return;
            }
            // Copies the activity's state into fields before the first request or widget uses
            // them.
            setUpData();
        }

        ((DeliveryMenuActivity) mActivity).addTimeSlotChangedCallback(this);
        // Both registrations are undone in onDestroy.
        DeliveryMenuActivityCallbackListener.addUpdateCartSummaryCallback(this);
        // View holders must exist before wireUpWidgets, which binds cartActionBarViewHolder.
        initializeViewHolders();
        wireUpWidgets();
        setUpStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume fires a calculation; later refreshes come from onHiddenChanged,
        // address results and quantity changes.
        if (!onResumeCalled) {
            fireCalculateCart();
            onResumeCalled = true;
        }
    }

    private void setUpStatusBar() {
        try {
            mStatusBarDummyView = getView().findViewById(R.id.status_bar_dummy_view);
            mStatusBarDummyView.setAlpha(1);
            mStatusBarHeight = 0;

            // With immersive mode the status bar is transparent and the dummy view takes its
            // height so content starts below it; otherwise the height stays 0.
            if (DeviceUtils.isImmersiveModeSupported()) {
                UiUtils.enableImmersiveMode(getActivity().getWindow(), getActivity());
                UiUtils.setStatusBarColor(getActivity(), R.color.color_transparent);
                mStatusBarHeight = UiUtils.getStatusBarHeight(mContext);
            }
            mStatusBarDummyView.getLayoutParams().height = mStatusBarHeight;

        } catch (Exception ex) {
            // A failure is logged and the screen continues without the spacer.
            CrashReporter.logException(ex);
        }
    }

    private void initializeViewHolders() {
        cartActionBarViewHolder = new CartActionBarViewHolder(getView.findViewById(R.id.ordering_cart_actionbar_header));
        // The proceed button holder gets both activity callbacks directly.
        cartProceedButtonViewHolder = new CartProceedButtonViewHolder(getView.findViewById(R.id.cart_summary_container), mActivity, cartFragmentCallbacks, dmaDataCallbacks);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebinds the proceed button when shown if it was never bound, when reordering, or for
            // the "express" menu type.
            if (!isSetCartProceedButtonTextFirstTime || isReordering || (mType != null && mType.equals("express"))) {
                checkoutButtonTextCallBack();
            }
            // Recalculates on reshow only after the first resume has fired its own call.
            if (onResumeCalled) {
                fireCalculateCart();
            }
        }
    }

    /**
     * Each call replaces these fields with the activity's current values, including
     * userSelectedAddress and mSelectedSlotId, which the fragment also sets itself in
     * onActivityResult and refreshTimeSlots.
     */
    private void setUpData() {
        if (dmaDataCallbacks != null) {
            resId = dmaDataCallbacks.getResId();

            isPreAddress = dmaDataCallbacks.isPreAddress();
            vendorAuthKey = dmaDataCallbacks.getVendorAuthKey();
            vendorId = dmaDataCallbacks.getVendorId();
            isReordering = dmaDataCallbacks.isReordering();
            userSelectedAddress = dmaDataCallbacks.getUserSelectedAddress();

            mDeliverySubzoneId = dmaDataCallbacks.getDeliverySubzoneId();
            mDeliverySubzone = dmaDataCallbacks.getDeliverySubzone();
            deliveryMenuInfo = dmaDataCallbacks.getMenu();
            cityId = dmaDataCallbacks.getCityId();

            availableOrder = dmaDataCallbacks.getAvailableOrder();
            mIsDeliveringNow = dmaDataCallbacks.getIsDeliveringNow();
            mOrder = dmaDataCallbacks.getOrder();
            cartCategories = dmaDataCallbacks.getCartCartegories();
            mDeliveryMenus = dmaDataCallbacks.getDeliveryMenus();
            deliveryMenuInfo = dmaDataCallbacks.getMenu();
            mType = dmaDataCallbacks.getMenuType();

            mPreferredMode = dmaDataCallbacks.getPreferredMode();
            mBirthDate = dmaDataCallbacks.getBirthDate();
            mPreOrderEventId = dmaDataCallbacks.getPreOrderEventId();
            mSelectedSlotId = dmaDataCallbacks.getSelectedTimeSlotId();
        }
    }


    /**
     * Entry point of the proceed button: checks the subtotal against the restaurant's minimum
     * order and either shows a dialog or hands over to proceed.
     */
    public void cartProceed() {
        double totalCost = 0.0;

        // totalCost is the first subtotal2 entry's total_cost, and 0 when that entry is missing.
        if (mOrder.getSubtotal2() != null && mOrder.getSubtotal2().size() > 0 && mOrder.getSubtotal2().get(0) != null) {
            totalCost = mOrder.getSubtotal2().get(0).getTotal_cost();
        }

        trackCartBottomButtonClick(totalCost);

        // No chosen address, or the restaurant takes orders below minimum: the min-order check is
        // skipped entirely.
        if (userSelectedAddress == null || userSelectedAddress.getId() <= 0 || deliveryMenuInfo.isAcceptBelowMinOrder()) {
            proceed();
        } else {
            // min order check
            double minOrder = 0;

            if (deliveryMenuInfo != null) {
                minOrder = deliveryMenuInfo.getMinOrder();
            }

            // Zero subtotal: the dialog states the subtotal must exceed the minimum, formatted
            // with the menu currency and its prefix or suffix placement.
            if (totalCost == 0) {
                String message = mContext.getResources().getString(R.string.ordersdk_subtotal_must_be_greater_than,
                        ZUtil.getPriceString(deliveryMenuInfo.getCurrency(),
                                minOrder, deliveryMenuInfo.isCurrencySuffix()));
                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                if (message != null && !StringUtils.isBlank(message)) {
                    builder.setMessage(message);
                }

                builder.setPositiveButtonText(R.string.ok).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show().setCancelable(true);

            } else if (totalCost < deliveryMenuInfo.getMinOrder()) {
                // Analytics
                AnalyticsTracker.track(AnalyticsEventBuilder.create()
                        .setEventName("O2MinOrderViewOnCartPage")
                        .setResId(String.valueOf(resId))
                        .setValue(String.valueOf(deliveryMenuInfo.getMinOrder()))
                        .setSecondaryValue(String.valueOf(totalCost))
                        .build());


                // Below minimum, e.g. minimum 200 and total 150: logs O2MinOrderViewOnCartPage
                // with value 200 and secondary value 150, then shows getMinOrderText, falling back
                // to min_order_reject when that text is blank.
                String message = getMinOrderText();
                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                if (message != null && !StringUtils.isBlank(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(mActivity.getResources().getString(R.string.min_order_reject, String.valueOf(deliveryMenuInfo.getMinOrder())));
                }

                builder.setPositiveButtonText(R.string.ok).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                }).show().setCancelable(true);
            } else {
                // Total at or above minimum, e.g. 250 against 200, goes straight on to proceed.
                proceed();
            }
        }
    }

    /**
     * Logs the tap with the subtotal at that moment and the restaurant id.
     */
    private void trackCartBottomButtonClick(double totalCost) {
        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName("O2CartPageBottomButtonTapped")
                .setResId(String.valueOf(resId))
                .setValue(String.valueOf(totalCost))
                .build());
    }

    /**
     * The adapter receives cartAdapterListener, which is how its quantity edits reach the
     * debounced calculation.
     */
    private void wireUpWidgets() {
        adapter = new CartRecyclerViewAdapter(mActivity,
                cartFragmentCallbacks,
                dmaDataCallbacks,
                width,
                cartAdapterListener);
        cartActionBarViewHolder.bind();
        // Integer arithmetic: a width of 1080 px gives 162 px buttons and a 27 px margin.
        cartButtonsSize = width * 3 / 20;
        cartButtonsMargin = width / 40;
        linearLayoutManager = new LinearLayoutManager(mContext);
        viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
        viewHolder.recyclerView.setAdapter(adapter);

        // Any touch on the list while the soft keyboard is up hides it.
        viewHolder.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                if (ZUtil.isKeyboardShown(getView.getRootView())) {
                    // Intercept returns false, so after hiding the keyboard the touch still
                    // reaches rows and scrolling.
                    this.onTouchEvent(rv, e);
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (ZUtil.isKeyboardShown(getView.getRootView())) {
                    ZUtil.hideKeyBoard(mActivity);
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Tapping the overlay does the same cleanup as onTooltipClose: dismiss, clear the key,
        // hide both overlays.
        if (getView.findViewById(R.id.tooltip_overlay) != null) {
            getView.findViewById(R.id.tooltip_overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tooltip.dismiss(mContext);

                    // remove the shared-preference key
                    if (prefs == null) {
                        // prefs is reopened when null so the key can always be removed.
                        prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
                    }
                    prefs.edit().remove(CART_TOOLTIP_KEY).commit();

                    getView.findViewById(R.id.tooltip_overlay).setVisibility(View.GONE);
                    cartActionBarViewHolder.actionbarOverlay.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows loaders at once, then posts calcCartRunnable after the 500 ms delay.
     */
    public void showLoaderAndFireCall() {
        //Show Loader first.
        showLoaders();
        //attach a runnable for change in order
        calcCartAsyncTasksHandler.postDelayed(calcCartRunnable, CALC_CART_CALL_FIRE_DELAY_MILLIS);
    }

    public void showLoaders() {
        // Empty lists with refreshing true put the cost rows into their loading state.
        costInfoContentRefresh(new ArrayList<BillInfo>(), new ArrayList<OrderItem>(), true);
        cartProceedButtonViewHolder.showLoader(true);
    }

    /**
     * Refreshes fields from the activity, then sends the cleaned order as JSON and records it in
     * mOrderJson so older responses can be recognised; an empty order sends nothing.
     */
    public void fireCalcCartWithOrderJson() {
        setUpData();

        if (!checkIfEmptyOrder()) {
            Order order = cleanupOrder();
            String orderJson = new JSONObject(order).toString();
            mOrderJson = orderJson;
            fireCalculateCart(orderJson, true);
        }
    }

    /**
     * Compares the adapter's item with mOrder's dishes. With item 7 at quantity 2 in mOrder: item
     * 7 at 3 gives true, item 7 at 2 gives false, item 9 gives true because it is absent from a
     * non-empty list, and an empty mOrder gives false.
     */
    private boolean hasOrderChanged(OrderItem nonappendingItem) {
        boolean orderChanged = false;
        boolean hasRecordForSingleOrderItem = false;
        int orderListSize = 0;
        if (mOrder != null && mOrder != null && !mOrder.getDishes().isEmpty()) {
            for (OrderItem orderItem : mOrder.getDishes()) {
                // Only set inside the loop, so it stays 0 when mOrder has no dishes.
                orderListSize = mOrder.getDishes().size();
                if (orderItem.getItem_id() == nonappendingItem.getItem_id()) {
                    hasRecordForSingleOrderItem = true;
                    if (orderItem.getQuantity() != nonappendingItem.getQuantity()) {
                        orderChanged = true;
                        break;
                    }
                }
            }
        }

        if (hasRecordForSingleOrderItem) {
            return orderChanged;
        } else {
            if (orderListSize > 0) {
                return true;
            } else {
                return orderChanged;
            }
        }
    }

    /**
     * Sends without stale-response comparison; the order JSON is built from mOrder inside. Used on
     * first resume, reshow, no-content refresh and address change.
     */
    private void fireCalculateCart() {
        fireCalculateCart("", false);
    }

    private void fireCalculateCart(String orderJson, boolean shouldCompareOrders) {
        // A finishing activity or no network skips the request and shows no-content type 0 in the
        // else branch.
        if (!DeviceUtils.isActivityFinishing(mActivity) && ApiParams.isNetworkConnected(mActivity)) {
            FormBody.Builder formBuilder = new FormBody.Builder();

            // include payment info if payments are not cached
            if (mPaymentMethodsCollection == null) {
                // Payment methods are requested only until a response supplies a non-empty list.
                formBuilder.add("include_payment_info", "1");
            }

            // delivery mode: the preferred mode, else delivery when an address is selected, else pickup
            String deliveryMode = "";

            // Precedence: preferred mode, then "delivery" when an address id is above 0, else
            // "pickup".
            if (mPreferredMode != null && !mPreferredMode.isEmpty()) {
                deliveryMode = mPreferredMode;
            } else if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                deliveryMode = "delivery";
            } else {
                deliveryMode = "pickup";
            }

            // add pre-address information
            if (isPreAddress) {
                // vendor_id is sent even when the auth key is missing.
                if (vendorAuthKey != null && !vendorAuthKey.isEmpty()) {
                    formBuilder.add("auth_key", vendorAuthKey);
                }

                formBuilder.add("vendor_id", "" + vendorId);
            }

            // Add the order information
            if (StringUtils.isBlank(orderJson) == true) {
                // Empty order: returns without a request and without touching the UI.
                if (checkIfEmptyOrder()) return;
                Order order = cleanupOrder();
                orderJson = new JSONObject(order).toString();
            }

            try {
                formBuilder.add("order", orderJson);
            } catch (Throwable e) {
                formBuilder.add("order", orderJson);
            }

            formBuilder.add("res_id", "" + resId);

            // 0 is sent when no address is chosen.
            formBuilder.add("address_id", "" + ((userSelectedAddress != null && userSelectedAddress.getId() > 0) ? userSelectedAddress.getId() : 0));

            // A pre-order event replaces the computed mode with "preorder" and sends the slot id,
            // which may still be 0.
            if (mPreOrderEventId > 0) {
                formBuilder.add("event_id", String.valueOf(mPreOrderEventId));
                formBuilder.add("slot_id", String.valueOf(mSelectedSlotId));
                formBuilder.add("delivery_mode", "preorder");
            } else {
                formBuilder.add("delivery_mode", deliveryMode);
            }

            // The order JSON goes along with the form; onFinish compares updateCart.getOrderJson()
            // with mOrderJson.
            new CalculateCartAsync() {
                @Override
                protected void onStart() {
                    // Hides any no-content view and puts the cost rows and proceed button into
                    // loading state.
                    isCalculateCartAsyncRunning = true;
                    viewHolder.noContentView.setVisibility(View.GONE);
                    costInfoContentRefresh(new ArrayList<BillInfo>(), new ArrayList<OrderItem>(), true);
                    cartProceedButtonViewHolder.showLoader(true);
                }

                @Override
                protected void onFinish(CalculateCart updateCart) {
                    // Cleared before any check, so even a dropped stale response no longer counts
                    // as running.
                    isCalculateCartAsyncRunning = false;
                    // store the status from the request
                    String status = "";

                    // store the code from the request
                    int code = -1;

                    // store the message from the request
                    String message = "";

                    // store the order from the request
                    Order updatedOrder = null;

                    // Results are dropped when the activity is finishing or the fragment is
                    // detached.
                    if (!DeviceUtils.isActivityFinishing(mActivity) && isAdded()) {
                        // retrieve the status, code, message, order from the returned values from request
                        if (updateCart != null) {
                            // ignore the response if it belongs to an order that has changed since
                            if (shouldCompareOrders && !StringUtils.isBlank(mOrderJson) && !StringUtils.isBlank(updateCart.getOrderJson())) {
                                // Stale response: if the user changed quantities after this call
                                // left, its order JSON differs from mOrderJson and nothing is
                                // updated.
                                if (!updateCart.getOrderJson().equalsIgnoreCase(mOrderJson)) {
                                    return;
                                }
                            }

                            if (updateCart.getPaymentMethodsCollection() != null && updateCart.getPaymentMethodsCollection().getPaymentMethods() != null && updateCart.getPaymentMethodsCollection().getPaymentMethods().size() > 0) {
                                // Only a non-empty list replaces and caches payment methods, so a
                                // response without them keeps the older set.
                                mPaymentMethodsCollection = updateCart.getPaymentMethodsCollection();

                                // cache payment methods as well
                                PaymentMethodsHelper.cachePaymentMethods(mPaymentMethodsCollection);
                            }

                            // Missing or blank fields leave the defaults: status "", code -1,
                            // message ""; code is taken only when positive.
                            if (updateCart.getStatus() != null && updateCart.getStatus().trim().length() > 0) {
                                status = updateCart.getStatus();
                            }

                            if (updateCart.getOrder() != null) {
                                updatedOrder = updateCart.getOrder();
                            }

                            if (updateCart.getCode() > 0) {
                                code = updateCart.getCode();
                            }

                            if (updateCart.getMessage() != null && updateCart.getMessage().trim().length() > 0) {
                                message = updateCart.getMessage();
                            }

                            // fetch vendor offer containers from object
                            if (updateCart.getVendorOfferContainers() != null && !updateCart.getVendorOfferContainers().isEmpty()) {
                                mVendorOfferContainers = updateCart.getVendorOfferContainers();
                            }

                            // The cash flag is always overwritten, while its text is kept unless
                            // the response has a non-blank one.
                            mIsCashDisabledWithPlan = updateCart.isCashDisabledWithPlan();

                            if (!StringUtils.isBlank(updateCart.getCashDisabledBottomTextWithPlan())) {
                                mCashDisabledBottomTextWithPlan = updateCart.getCashDisabledBottomTextWithPlan();
                            }

                            if (updateCart.getVoucher() != null) {
                                mVoucher = updateCart.getVoucher();
                            }
                        }

                        // if code value is 3 then hand the message over to the menu activity
                        if (code == 3 && message != null && message.trim().length() > 0) {
                            // set the data intent with message
                            Intent intent = new Intent();
                            // Code 3 with a message goes to DeliveryMenuActivity.onActivityResult
                            // as request 911, result 3, with the message and source "cart"; no
                            // bill rows are updated on this path.
                            intent.putExtra("message", message);
                            intent.putExtra("source","cart");
                            ((DeliveryMenuActivity) mActivity).onActivityResult(911, 3, intent);
                        } else if ("success".equalsIgnoreCase(status) && updatedOrder != null && updatedOrder.getTotal() != null &&
                                updatedOrder.getTotal().size() > 0 && updatedOrder.getTotal().get(0) != null) {
                            // Accepted when the first subtotal2 entry exists and the local
                            // subtotal matches, the request is the retry (retryCount 1), or the
                            // code is 3, which reaches here only with a blank message.
                            if (updatedOrder.getSubtotal2() != null && updatedOrder.getSubtotal2().size() > 0 && updatedOrder.getSubtotal2().get(0) != null &&
                                    (isSubtotalValidated(updatedOrder.getSubtotal2().get(0).getTotal_cost()) || retryCount == maxRetryLimit || code == 3)) {
                                // the values to send back to backend should not be displayed, override them here
                                mOrder.setSubtotal2(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getSubtotal2()));
                                mOrder.setSalt_discounts(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getSalt_discounts()));
                                mOrder.setVoucher_discounts(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getVoucher_discounts()));
                                mOrder.setTaxes(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getTaxes()));
                                mOrder.setCharges(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getCharges()));
                                mOrder.setTotal(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getTotal()));
                                // following values are just for adding to billinfo list
                                mOrder.setTaxesAndCharges(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getTaxesAndCharges()));
                                mOrder.setRestaurantTotal(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getRestaurantTotal()));
                                mOrder.setMisc(PaymentsFragment.populateItemsToSendToBackend(updatedOrder.getMisc()));
                                mOrder.setPaymentPageItems(updatedOrder.getPaymentPageItems());
                                mOrder.setPopUpItems(updatedOrder.getPopUpItems());
                                mOrder.setAlternate_total(updatedOrder.getAlternate_total());

                                // Row order: total (unless shown separately), misc, charges,
                                // taxes, taxes-and-charges, voucher discounts, other discounts,
                                // subtotal, restaurant total, then dishes.
                                billInfoList = new ArrayList<>();
                                // true for restaurant member who are not treats subscribed to show the prepaid price and grand total separately
                                if (!shouldSeparateGrandTotal()) {
                                    // When the grand total is separated it is left out of the rows
                                    // and set on the adapter below.
                                    populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getTotal()));
                                }

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getMisc()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getCharges()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getTaxes()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getTaxesAndCharges()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getVoucher_discounts()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getSalt_discounts()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getSubtotal2()));

                                populateBillInfo(PaymentsFragment.populateVisibleItems(updatedOrder.getRestaurantTotal()));

                                populateBillInfo(updatedOrder.getDishes());
                                // refresh the cost info only when no further calculation is pending
                                if (adapter != null && !callPending && !isCalculateCartAsyncRunning) {
                                    costInfoContentRefresh(billInfoList, updatedOrder.getPopUpItems(), false);
                                    cartProceedButtonViewHolder.showLoader(false);
                                    if (shouldSeparateGrandTotal()) {
                                        // The separate grand total is the first entry of the
                                        // response's total list.
                                        adapter.setGrandTotalBillInfo(getBillInfo(updatedOrder.getTotal(), 0));
                                        adapter.notifyItemChanged(adapter.getIndexOfComponent(159));
                                    }
                                }

                                // Set the initial state of the proceed button with the proper
                                // message.
                                checkoutButtonTextCallBack();
                                resetRetryCount();
                            } else {
                                // on failure handle setting no content view
                                if (retryCount++ < maxRetryLimit) {
                                    // Subtotal mismatch on the first try: retryCount goes 0 to 1
                                    // and the order is resent after 500 ms, where the mismatch
                                    // will then be tolerated.
                                    calcCartAsyncTasksHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fireCalcCartWithOrderJson();
                                        }
                                    }, CALC_CART_CALL_FIRE_DELAY_MILLIS);
                                } else {
                                    // Type 1 marks a failed response, as opposed to type 0 for no
                                    // network; its refresh button resends.
                                    setUpNoContentView(1);
                                    resetRetryCount();
                                }
                            }
                        } else {
                            // on failure handle setting no content view
                            if (retryCount++ < maxRetryLimit) {
                                // retry the call in .5 secs
                                calcCartAsyncTasksHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-success status or missing total follows the same
                                        // one-retry rule as the subtotal mismatch above.
                                        fireCalcCartWithOrderJson();
                                    }
                                }, CALC_CART_CALL_FIRE_DELAY_MILLIS);
                            } else {
                                setUpNoContentView(1);
                                resetRetryCount();
                            }
                        }
                    }
                }

                // Runs before mOrder's subtotal2 is overwritten, so it compares the server value
                // with the previous local one: local 250 with server 250 passes, server 240 fails
                // unless a treats subscription is in the cart, and a missing or negative local
                // subtotal always fails.
                private boolean isSubtotalValidated(double total) {
                    return (mOrder != null && mOrder.getSubtotal2() != null && mOrder.getSubtotal2().size() > 0 && mOrder.getSubtotal2().get(0) != null && mOrder.getSubtotal2().get(0).getTotal_cost() >= 0)
                            && ((dmaDataCallbacks != null && dmaDataCallbacks.isTreatsSubscriptionAddedToCart()) || total == mOrder.getSubtotal2().get(0).getTotal_cost());
                }
            }.calculateCartAsync(mActivity, formBuilder, orderJson);

        } else {
            // activity is finishing or there is no network, handle setting no content view
            setUpNoContentView(0);
        }
    }

    /**
     * True for a null order, null dishes or an empty dish list; in those cases no calculation is
     * sent.
     */
    private boolean checkIfEmptyOrder() {
        if (mOrder == null || mOrder.getDishes() == null || mOrder.getDishes().isEmpty()) {
            return true;
        }
        return false;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * True for a restaurant in the treats programme when the user is not subscribed; the total
     * then gets its own row instead of joining the bill list.
     */
    private boolean shouldSeparateGrandTotal() {
        return deliveryMenuInfo != null && deliveryMenuInfo.isRestaurantTreatsMember() && !deliveryMenuInfo.isTreatsUserSubscribed();
    }

    /**
     * Pushes the lists into the adapter and rebinds the components it indexes under 143 and 159;
     * with no adapter nothing happens.
     */
    private void costInfoContentRefresh(ArrayList<BillInfo> billInfoList, ArrayList<OrderItem> popUpItems, boolean isRefreshing) {
        if (adapter != null) {
            adapter.setCostInfoInCartAdapter(billInfoList, popUpItems, isRefreshing);
            adapter.notifyItemChanged(adapter.getIndexOfComponent(143));
            adapter.notifyItemChanged(adapter.getIndexOfComponent(159));
        }
    }

    /**
     * Builds the request order from mOrder without changing mOrder's dish list: zero-quantity
     * dishes are dropped and, when treats apply, free-treat dishes are split and plan dishes are
     * tagged. Never returns null.
     */
    @NonNull
    private Order cleanupOrder() {
        Order order = new Order();
        if (mOrder != null) {
            if (mOrder.getDishes() != null && mOrder.getDishes().size() > 0) {
                ArrayList<OrderItem> orderItems = mOrder.getDishes();
                ArrayList<OrderItem> dishesList = new ArrayList<>();

                for (OrderItem orderItem : orderItems) {
                    // Items whose quantity was cut to 0 or below are left out of the request.
                    if (orderItem.getQuantity() <= 0)
                        continue;

                    if (null != dmaDataCallbacks && dmaDataCallbacks.isTreatsApplicable()) {

                        if (orderItem.isTreatsFreeDish()) {
                            // With treats applicable, a free-treat dish is split into paid and
                            // free lines.
                            splitTreatDishInOrder(dishesList, orderItem);
                        } else if (orderItem.isIs_plan()) {
                            // The plan dish is sent as a clone with type "plan".
                            OrderItem treatPlanOrderItem = (OrderItem) orderItem.clone();
                            treatPlanOrderItem.setType("plan");
                            dishesList.add(treatPlanOrderItem);
                        } else {
                            dishesList.add(orderItem);
                        }
                    } else {
                        dishesList.add(orderItem);
                    }
                }

                // If every item was dropped, no dish list is set on the request order.
                if (dishesList.size() > 0) {
                    order.setDishes(dishesList);
                }
            }

            // Totals and discounts from the last accepted response go back with the order.
            order.setTaxes(mOrder.getTaxes());
            order.setLoyalty_discounts(mOrder.getLoyalty_discounts());
            order.setSalt_discounts(mOrder.getSalt_discounts());
            order.setVoucher_discounts(mOrder.getVoucher_discounts());
            order.setCharges(mOrder.getCharges());
            order.setSubtotal2(mOrder.getSubtotal2());
            order.setTotal(mOrder.getTotal());
        }
        return order;
    }

    /**
     * Quantity 3 gives a paid clone with quantity 2 plus a clone typed "treat_dish" with quantity
     * 1; quantity 1 gives only the treat line.
     */
    private void splitTreatDishInOrder(ArrayList<OrderItem> dishesList, OrderItem orderItem) {
        if (orderItem.getQuantity() > 1) {
            OrderItem paidDishesOrder = (OrderItem) orderItem.clone();
            paidDishesOrder.setQuantity(paidDishesOrder.getQuantity() - 1);
            dishesList.add(paidDishesOrder);
        }

        OrderItem treatDishOrder = (OrderItem) orderItem.clone();
        treatDishOrder.setType("treat_dish");
        treatDishOrder.setQuantity(1);
        dishesList.add(treatDishOrder);
    }

    /**
     * Type 0 follows no network or a finishing activity, type 1 follows exhausted retries; the
     * refresh click resends without stale comparison.
     */
    private void setUpNoContentView(int type) {
        viewHolder.noContentView.setVisibility(View.VISIBLE);
        viewHolder.noContentView.setNoContentViewType(type);
        viewHolder.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View v) {
                fireCalculateCart();
            }
        });
    }

    private void toggleCostInfoContainerLoaderVisibility(boolean show) {
        CartCostInfoViewHolder costInfoViewHolder;
        if (adapter != null) {
            costInfoViewHolder = adapter.getCartCostInfoViewHolder();
            if (costInfoViewHolder != null)
                costInfoViewHolder.toggleLoaderVisibility(show);
            CartCostInfoViewHolder grandTotalViewHolder = adapter.getCartGrandTotalViewHolder();
            if (grandTotalViewHolder != null)
                grandTotalViewHolder.toggleViewVisibility(show);
        }
    }

    /**
     * Appends one BillInfo per element, in list order; the list must not be null.
     */
    private void populateBillInfo(ArrayList<OrderItem> list) {
        for (int j = 0; j < list.size(); j++) {
            BillInfo billInfo = getBillInfo(list, j);

            this.billInfoList.add(billInfo);
        }
    }

    /**
     * Copies name, type, display cost and total cost from the item at index j.
     */
    private BillInfo getBillInfo(ArrayList<OrderItem> list, int j) {
        BillInfo billInfo = new BillInfo();
        OrderItem item = list.get(j);

        billInfo.setTitle(item.getItem_name());
        billInfo.setType(item.getType());
        billInfo.setDisplayCost(item.getDisplay_cost());
        billInfo.setTotalCost(item.getTotal_cost());
        return billInfo;
    }

    /**
     * Refreshes fields from the activity, then checks name, restaurant data, phone, address and
     * slot in turn; the first gap shows a tooltip prompt and returns, otherwise checkout starts
     * with request code 911.
     */
    private void proceed() {
        setUpData();

        if (mOrder != null && mOrder.getDishes() != null && !mOrder.getDishes().isEmpty()) {
            // A trimmed delivery name shorter than 2 characters, e.g. "A", prompts for a name
            // instead of continuing.
            if (prefs.getString("delivery_alias", "").trim().length() < 2) {
                showNamePrompt();
            } else {
                // Without menu info or restaurant data the tap does nothing.
                if (deliveryMenuInfo == null || deliveryMenuInfo.getRestaurant() == null) {
                    return;
                }

                Intent intent = new Intent(this.mContext, ZFragmentContainerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("res_id", this.resId);
                bundle.putInt("city_id", this.cityId);
                bundle.putBoolean("is_pre_address", this.isPreAddress);
                bundle.putInt("country_id", deliveryMenuInfo.getRestaurant().getCountryID());
                bundle.putString("country_isd_code", deliveryMenuInfo.getRestaurant().getCountryISDCode());
                bundle.putInt("restaurant_city_id", deliveryMenuInfo.getRestaurant().getCityId());
                bundle.putBoolean("has_online_payment", deliveryMenuInfo.hasOnlinePayment());
                bundle.putString("res_name", deliveryMenuInfo.getRestaurant().getName());
                bundle.putString("res_address", deliveryMenuInfo.getRestaurant().getAddress());
                bundle.putDouble("res_latitude", deliveryMenuInfo.getRestaurant().getLatitude());
                bundle.putDouble("res_longitude", deliveryMenuInfo.getRestaurant().getLongitude());
                bundle.putDouble("minOrderAmount", deliveryMenuInfo.getMinOrder());
                bundle.putString("currency", deliveryMenuInfo.getCurrency());
                bundle.putBoolean("isCurrencySuffix", deliveryMenuInfo.isCurrencySuffix());
                bundle.putBoolean("ivr_verification_flag", deliveryMenuInfo.isIvrVerificationFlag());
                bundle.putString("name", this.prefs.getString("delivery_alias", ""));
                bundle.putString("phone", this.prefs.getString("phone", ""));
                bundle.putBoolean("enablePromosForCOD", deliveryMenuInfo.getRestaurant().isEnablePromosForVendorCOD());
                bundle.putBoolean("disableBackButtonOnPaymentsScreen", deliveryMenuInfo.getRestaurant().isDisableBackButtonOnPaymentsScreen());
                bundle.putInt("vendor_id", this.vendorId);
                bundle.putString("auth_key", this.vendorAuthKey);
                bundle.putSerializable("restaurant", deliveryMenuInfo.getRestaurant());
                bundle.putSerializable("event_id", this.mPreOrderEventId);
                bundle.putSerializable("selected_time_slot_id", this.mSelectedSlotId);

                if (mBirthDate != null) {
                    // The birth date is formatted as two-digit day, two-digit month and four-digit
                    // year separated by dashes.
                    bundle.putString("dob", new SimpleDateFormat("dd-MM-yyyy").format(mBirthDate));
                }

                // Also add the special instructions if user has added them.
                // try to see if we can extract the data
                if (adapter != null
                        && adapter.getCartFooterViewHolder() != null
                        && adapter.getCartFooterViewHolder().specialInstructions != null
                        && adapter.getCartFooterViewHolder().specialInstructions.getText() != null) {
                    // Any special instructions typed in the cart footer travel to checkout.
                    bundle.putString("specialInstructions"
                            , adapter.getCartFooterViewHolder()
                                    .specialInstructions
                                    .getText()
                                    .toString());
                }

                // First branch: the restaurant asks for a delivery-mode screen; after phone
                // verification the bundle opens address selection with delivery and pickup
                // options.
                if (this.deliveryMenuInfo != null && this.deliveryMenuInfo.getRestaurant() != null && this.deliveryMenuInfo.getRestaurant().getDeliveryInfo() != null
                        && this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().isShowDeliveryModeScreen()) {
                    if (!this.prefs.getBoolean("is_phone_verified", false)) {
                        showPhoneVerificationPrompt();
                        return;
                    }

                    bundle.putBoolean("show_screen", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().isShowDeliveryModeScreen());
                    bundle.putString("preferred_mode", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().getPreferredMode());
                    bundle.putBoolean("has_pickup_mode", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().hasPickupMode());
                    bundle.putBoolean("has_delivery_mode", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().hasDeliveryMode());
                    bundle.putFloat("delivery_time", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().getAvgDeliveryTime());
                    bundle.putFloat("pick_up_time", this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().getAvgPickupTime());
                    bundle.putBoolean("AddressSelectionFragment", true);
                } else if (this.deliveryMenuInfo != null && this.deliveryMenuInfo.getRestaurant() != null && this.deliveryMenuInfo.getRestaurant().getDeliveryInfo() != null && this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().getPreferredMode() != null
                        && "pickup".equalsIgnoreCase(this.deliveryMenuInfo.getRestaurant().getDeliveryInfo().getPreferredMode())) {
                    // Second branch: pickup is the restaurant's preferred mode, so no address is
                    // needed; after phone verification it opens the pickup details screen.
                    if (!this.prefs.getBoolean("is_phone_verified", false)) {
                        showPhoneVerificationPrompt();
                        return;
                    }

                    ZTracker.logGAEvent(mContext, "O2_CHECKOUT_FLOW", "SelectPickup", "");

                    bundle.putBoolean("PickupDetailsFragment", true);
                } else {
                    // Third branch needs an address with id above 0 that the restaurant delivers
                    // to, except in pre-address mode; a verified user is prompted for an address,
                    // an unverified one for the phone first.
                    if (this.userSelectedAddress == null || this.userSelectedAddress.getId() <= 0 || (!this.userSelectedAddress.isRestaurantDelivers() && !this.isPreAddress)) {
                        if (this.prefs.getBoolean("is_phone_verified", false)) {
                            showAddressSelectionPrompt();
                            return;
                        } else {
                            showPhoneVerificationPrompt();
                            return;
                        }
                    }

                    // An address alone is not enough: an unverified phone still stops the flow.
                    if (!this.prefs.getBoolean("is_phone_verified", false)) {
                        showPhoneVerificationPrompt();
                        return;
                    }

                    ZTracker.logGAEvent(mContext, "O2_CHECKOUT_FLOW", "SelectPayment", "");

                    // Payment details get the address, payment methods, vendor offers and
                    // cash-restriction data from the last response.
                    bundle.putInt("addressId", this.userSelectedAddress.getId());
                    bundle.putSerializable("selectedAddress", this.userSelectedAddress);
                    bundle.putSerializable("paymentMethodsCollection", this.mPaymentMethodsCollection);
                    bundle.putSerializable("vendorOfferContainers", this.mVendorOfferContainers);
                    bundle.putSerializable("vendorOfferContainers", this.mVendorOfferContainers);
                    bundle.putBoolean("should_split_treats_dish_in_order", dmaDataCallbacks != null && dmaDataCallbacks.isTreatsApplicable());
                    bundle.putBoolean("is_cash_disabled_with_plan", this.mIsCashDisabledWithPlan);
                    bundle.putString("cash_disabled_bottom_text_with_plan", this.mCashDisabledBottomTextWithPlan);
                    bundle.putBoolean("PaymentDetailsFragment", true);

                    if (mPreferredMode != null) {
                        bundle.putString("preffered_mode", mPreferredMode);
                    }

                    // A pre-order event with no slot chosen (id below 1) prompts for a time slot
                    // instead.
                    if (mPreOrderEventId > 0 && mSelectedSlotId < 1) {
                        showSelectTimeSlotPrompt();
                        return;
                    }
                }

                if (dmaDataCallbacks != null) {
                    dmaDataCallbacks.logCleverTapEventInitiateCheckout();
                }

                if (mVoucher != null) {
                    bundle.putSerializable("voucher", mVoucher);
                }

                // On OutOfMemoryError the cache is cleared and the launch tried once more; a
                // second failure is only logged.
                try {
                    bundle.putSerializable("order", mOrder);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 911);
                } catch (OutOfMemoryError outOfMemoryError) {
                    CrashReporter.logException(outOfMemoryError);
                    ZUtil.clearCache(mActivity);
                    try {
                        bundle.putSerializable("order", mOrder);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 911);
                    } catch (OutOfMemoryError any1) {
                        CrashReporter.logException(any1);
                    }
                }
            }
        }
    }

    /**
     * Opens phone verification with the restaurant's country data; results arrive under
     * REQUEST_CODE_VERIFY_PHONE. deliveryMenuInfo must be non-null.
     */
    public void verifyPhone() {
        if (deliveryMenuInfo.getRestaurant() != null) {
            Intent intent = new Intent(mContext, PhoneVerificationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("PhoneVerificationFragment", true);
            bundle.putInt("res_id", resId);
            bundle.putBoolean("display_phone_no", true);
            bundle.putString("country_isd_code", deliveryMenuInfo.getRestaurant().getCountryISDCode());
            bundle.putInt("country_id", deliveryMenuInfo.getRestaurant().getCountryID());
            bundle.putBoolean("ivr_verification_flag", deliveryMenuInfo.isIvrVerificationFlag());
            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent, REQUEST_CODE_VERIFY_PHONE);
        }
    }

    /**
     * Opens the in-flow address picker, not in pre-address mode; the result comes back under
     * DeliveryMenuActivity.REQUEST_CODE_SELECT_ADDRESS.
     */
    public void selectAddressInFlow() {
        if (!isPreAddress && deliveryMenuInfo.getRestaurant() != null) {

            Intent intent = new Intent(mContext, ZFragmentContainerActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("res_id", resId);
            bundle.putInt("city_id", cityId);
            bundle.putBoolean("is_pre_address", isPreAddress);
            bundle.putInt("country_id", deliveryMenuInfo.getRestaurant().getCountryID());
            bundle.putString("country_isd_code", deliveryMenuInfo.getRestaurant().getCountryISDCode());
            bundle.putInt("restaurant_city_id", deliveryMenuInfo.getRestaurant().getCityId());
            bundle.putString("res_name", deliveryMenuInfo.getRestaurant().getName());
            bundle.putString("res_address", deliveryMenuInfo.getRestaurant().getAddress());
            bundle.putDouble("res_latitude", deliveryMenuInfo.getRestaurant().getLatitude());
            bundle.putDouble("res_longitude", deliveryMenuInfo.getRestaurant().getLongitude());

            if (mPreOrderEventId > 0)
                bundle.putInt("event_id", mPreOrderEventId);

            // Seeds the picker with the chosen address, or else with the delivery subzone when its
            // id is above 0.
            if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                bundle.putSerializable("user_selected_address", userSelectedAddress);
            } else if (mDeliverySubzone != null && mDeliverySubzone.getSubzoneId() > 0) {
                bundle.putSerializable("delivery_subzone", mDeliverySubzone);
            }

            bundle.putBoolean("InFlowAddressSelectionFragment", true);

            // Sent whenever an address object exists, even with id 0.
            if (userSelectedAddress != null)
                bundle.putInt("selected_address_id", userSelectedAddress.getId());

            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent, DeliveryMenuActivity.REQUEST_CODE_SELECT_ADDRESS);
        }
    }

    /**
     * A missing, undeliverable or blank address shows the red "select address" text; otherwise
     * alias "Home" with text "X" shows "Home (X)", and an empty alias shows just the text.
     */
    public void updateAddressInCart(CartDeliveryDetailsViewHolder viewHolder) {
        if (viewHolder != null) {
            if (userSelectedAddress == null
                    || (!userSelectedAddress.isRestaurantDelivers())
                    || userSelectedAddress.getId() <= 0
                    || userSelectedAddress.getAddressText() == null
                    || userSelectedAddress.getAddressText().length() <= 0) {
                viewHolder.tvSelectAddress.setText(mActivity.getResources().getString(R.string.select_address));
                viewHolder.tvSelectAddress.setTextColor(mActivity.getResources().getColor(R.color.color_red));
                viewHolder.icon3.setTextColor(mActivity.getResources().getColor(R.color.color_red));
            } else {
                String address = userSelectedAddress.getAlias() != null && userSelectedAddress.getAlias().length() > 0 ? userSelectedAddress.getAlias() + " (" + userSelectedAddress.getAddressText() + ")" : userSelectedAddress.getAddressText();
                viewHolder.tvSelectAddress.setText(address);
                viewHolder.tvSelectAddress.setCustomColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
                viewHolder.icon3.setTextColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
            }
        }
    }

    /**
     * Re-reads cart categories from the activity and redraws the whole list; nothing happens
     * before the adapter exists.
     */
    public void refreshCart() {
        if (dmaDataCallbacks != null) {
            cartCategories = dmaDataCallbacks.getCartCartegories();
            if (adapter != null) {
                adapter.setCartCategories(cartCategories);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-reads all activity state before redrawing, so rows bind against current values.
     */
    public void notifyChangeInCartDataSet() {
        if (adapter != null) {
            setUpData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The toolbar home button behaves like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivity.onBackPressed();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Back first closes a showing cart tooltip; otherwise it hides the keyboard and asks the
     * activity to hide the cart, except for "express" menus, which return false so the activity
     * handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        if (!DeviceUtils.isActivityFinishing(mActivity)) {
            // Reads the tooltip key through PreferencesManager and requires it to be true, not
            // just present.
            if (PreferencesManager.getPreferences().contains(CART_TOOLTIP_KEY)
                    && PreferencesManager.getBoolean(CART_TOOLTIP_KEY, false)) {
                // dismiss tooltip and remove its reference from shared preference
                Tooltip.dismiss(mContext);
                PreferencesManager.getEditor().remove(CART_TOOLTIP_KEY).commit();
                getView.findViewById(R.id.tooltip_overlay).setVisibility(View.GONE);
                cartActionBarViewHolder.actionbarOverlay.setVisibility(View.GONE);
                handled = true;
            } else {
                ZUtil.hideKeyBoard(mActivity);

                if (mType == null || !mType.equals("express")) {
                    ((DeliveryMenuActivity) mActivity).hideCartFragment();
                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Always false, so fragment results are never consumed here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VERIFY_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // Updates the phone row only when the result reports completion and prefs also
                // mark the phone as verified.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("phone_verification_complete") && data.getExtras().getBoolean("phone_verification_complete", false)) {
                    if (prefs.getBoolean("is_phone_verified", false)) {
                        try {
                            if (adapter != null) {
                                CartDeliveryDetailsViewHolder deliveryDetailsViewHolder = adapter.getCartDeliveryDetailsViewHolder();
                                if (deliveryDetailsViewHolder != null) {
                                    // An empty stored phone only turns the icon red; otherwise the
                                    // stored number is shown in primary colour.
                                    if (prefs.getString("phone", "").trim().length() < 1) {
                                        deliveryDetailsViewHolder.icon2.setTextColor(mActivity.getResources().getColor(R.color.color_red));
                                    } else {
                                        deliveryDetailsViewHolder.phone.setTextColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
                                        deliveryDetailsViewHolder.icon2.setTextColor(mActivity.getResources().getColor(R.color.color_textview_primarytext));
                                        deliveryDetailsViewHolder.phone.setText(prefs.getString("phone", "").trim());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            CrashReporter.logException(ex);
                        }
                    }
                }
            }
        } else if (requestCode == DeliveryMenuActivity.REQUEST_CODE_SELECT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("selected_address")) {
                        // The new address updates the row, is reported to OrderSDK and triggers a
                        // fresh calculation, since delivery mode and address_id depend on it; all
                        // of this needs the adapter.
                        userSelectedAddress = (UserAddress) bundle.get("selected_address");

                        if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                            if (adapter != null) {
                                CartDeliveryDetailsViewHolder deliveryDetailsViewHolder = adapter.getCartDeliveryDetailsViewHolder();
                                if (deliveryDetailsViewHolder != null) {
                                    updateAddressInCart(deliveryDetailsViewHolder);
                                }

                                orderSDK.addressChanged(userSelectedAddress);

                                fireCalculateCart();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the flag and overlays when a tooltip closes, so the next prompt can show.
     */
    @Override
    public void onTooltipClose(Tooltip.TooltipEvent tooltipEvent, boolean fromUser, boolean containsTouch) {
        // remove the shared-preference key
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }
        prefs.edit().remove(CART_TOOLTIP_KEY).commit();

        getView.findViewById(R.id.tooltip_overlay).setVisibility(View.GONE);
        cartActionBarViewHolder.actionbarOverlay.setVisibility(View.GONE);

    }

    @Override
    public void onTooltipFailed(Tooltip.TooltipEvent tooltipEvent) {

    }

    @Override
    public void onTooltipShown(Tooltip.TooltipEvent tooltipEvent) {

    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipEvent tooltipEvent) {

    }

    /**
     * Shows the address tooltip once per flag; it is posted to the looper so it runs after the
     * current pass, by which time the overlays and target view are in place.
     */
    private void showAddressTooltip() {
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }

        if (adapter != null && adapter.getCartDeliveryDetailsViewHolder() != null && adapter.getCartDeliveryDetailsViewHolder().tvSelectAddress != null) {
            // check if shared-preference does not contain key for tooltip
            if (!prefs.contains(CART_TOOLTIP_KEY)) {
                // set a value in shared-preference
                prefs.edit().putBoolean(CART_TOOLTIP_KEY, true).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getView.findViewById(R.id.tooltip_overlay).setVisibility(View.VISIBLE);
                        cartActionBarViewHolder.actionbarOverlay.setVisibility(View.VISIBLE);
                        UiUtils.showToolTip(mContext, adapter.getCartDeliveryDetailsViewHolder().tvSelectAddress, 5000, false, Tooltip.Position.BOTTOM, CartFragment.this, getString(R.string.proceed_select_delivery_address), false);
                    }
                });
            }
        }
    }

    /**
     * If the component indexed 47 is the first fully visible row, shows the tooltip now; otherwise
     * scrolls there and shows it when scrolling goes idle. An index of -1 shows nothing.
     */
    private void showAddressSelectionPrompt() {
        if (adapter != null) {
            final int headerPos = adapter.getIndexOfComponent(47);

            if (headerPos != -1) {
                int curPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (curPos == headerPos) {
                    showAddressTooltip();
                } else {
                    addressSelectionScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                showAddressTooltip();
                                viewHolder.recyclerView.removeOnScrollListener(this);
                            }
                        }
                    };

                    viewHolder.recyclerView.addOnScrollListener(addressSelectionScrollListener);
                    viewHolder.recyclerView.smoothScrollToPosition(headerPos);
                }
            }
        }
    }


    /**
     * Same once-per-flag tooltip as the address one, anchored on the phone view.
     */
    private void showPhoneTooltip() {
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }

        if (adapter != null && adapter.getCartDeliveryDetailsViewHolder() != null && adapter.getCartDeliveryDetailsViewHolder().phoneNumberContainer != null) {
            // check if shared-preference does not contain key for tooltip
            if (!prefs.contains(CART_TOOLTIP_KEY)) {
                // set a value in shared-preference
                prefs.edit().putBoolean(CART_TOOLTIP_KEY, true).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getView.findViewById(R.id.tooltip_overlay).setVisibility(View.VISIBLE);
                        cartActionBarViewHolder.actionbarOverlay.setVisibility(View.VISIBLE);
                        UiUtils.showToolTip(mContext, adapter.getCartDeliveryDetailsViewHolder().phone, 5000, false, Tooltip.Position.BOTTOM, CartFragment.this, getString(R.string.proceed_phone_verification_prompt), false);
                    }
                });
            }
        }
    }

    /**
     * Same scroll-then-tooltip flow as showAddressSelectionPrompt, ending in the phone tooltip.
     */
    private void showPhoneVerificationPrompt() {
        if (adapter != null) {
            final int headerPos = adapter.getIndexOfComponent(47);

            if (headerPos != -1) {
                int curPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (curPos == headerPos) {
                    showPhoneTooltip();
                } else {
                    phoneVerificationScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                showPhoneTooltip();
                                viewHolder.recyclerView.removeOnScrollListener(this);
                            }
                        }
                    };

                    viewHolder.recyclerView.addOnScrollListener(phoneVerificationScrollListener);
                    viewHolder.recyclerView.smoothScrollToPosition(headerPos);
                }
            }
        }
    }

    /**
     * Same once-per-flag tooltip, anchored on the name view of the delivery-details holder.
     */
    private void showNameTooltip() {
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }

        if (adapter != null && adapter.getCartDeliveryDetailsViewHolder() != null && adapter.getCartDeliveryDetailsViewHolder().name != null) {
            // check if shared preference does not contain key for tootlip
            if (!prefs.contains(CART_TOOLTIP_KEY)) {
                // set a value in shared-preference
                prefs.edit().putBoolean(CART_TOOLTIP_KEY, true).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getView.findViewById(R.id.tooltip_overlay).setVisibility(View.VISIBLE);
                        cartActionBarViewHolder.actionbarOverlay.setVisibility(View.VISIBLE);
                        UiUtils.showToolTip(mContext, adapter.getCartDeliveryDetailsViewHolder().name, 5000, false, Tooltip.Position.BOTTOM, CartFragment.this, getString(R.string.proceed_enter_name_prompt), false);
                    }
                });
            }
        }
    }

    /**
     * Same scroll-then-tooltip flow, ending in the name tooltip.
     */
    private void showNamePrompt() {
        if (adapter != null) {
            final int headerPos = adapter.getIndexOfComponent(47);

            if (headerPos != -1) {
                int curPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (curPos == headerPos) {
                    showNameTooltip();
                } else {
                    nameTooltipScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                showNameTooltip();
                                viewHolder.recyclerView.removeOnScrollListener(this);
                            }
                        }
                    };

                    viewHolder.recyclerView.addOnScrollListener(nameTooltipScrollListener);
                    viewHolder.recyclerView.smoothScrollToPosition(headerPos);
                }
            }
        }
    }

    /**
     * Same once-per-flag tooltip, anchored on the time-slot list of DeliveryTimeSlotsViewHolder.
     */
    private void showTimeSlotTooltip() {
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }

        if (adapter != null && adapter.getDeliveryTimeSlotsViewHolder() != null && adapter.getDeliveryTimeSlotsViewHolder().mRvTimeSlots != null) {
            // check if shared preference does not contain key for tootlip
            if (!prefs.contains(CART_TOOLTIP_KEY)) {
                // set a value in shared-preference
                prefs.edit().putBoolean(CART_TOOLTIP_KEY, true).commit();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getView.findViewById(R.id.tooltip_overlay).setVisibility(View.VISIBLE);
                        cartActionBarViewHolder.actionbarOverlay.setVisibility(View.VISIBLE);
                        UiUtils.showToolTip(mContext, adapter.getDeliveryTimeSlotsViewHolder().mRvTimeSlots, 5000, false, Tooltip.Position.BOTTOM, CartFragment.this, getString(R.string.ordersdk_select_time_slot_prompt), false);
                    }
                });
            }
        }
    }

    /**
     * Same scroll-then-tooltip flow, ending in the time-slot tooltip.
     */
    private void showSelectTimeSlotPrompt() {
        if (adapter != null) {
            final int headerPos = adapter.getIndexOfComponent(47);

            if (headerPos != -1) {
                int curPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (curPos == headerPos) {
                    showTimeSlotTooltip();
                } else {
                    selectTimeSlotScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                showTimeSlotTooltip();
                                viewHolder.recyclerView.removeOnScrollListener(this);
                            }
                        }
                    };

                    viewHolder.recyclerView.addOnScrollListener(selectTimeSlotScrollListener);
                    viewHolder.recyclerView.smoothScrollToPosition(headerPos);
                }
            }
        }
    }

    /**
     * Returns "" unless the minimum is above 0 and an address is chosen; requires mOrder to have a
     * first subtotal2 entry. cartProceed shows a fallback message when the result is blank.
     */
    public String getMinOrderText() {
        String message = "";

        if (deliveryMenuInfo.getMinOrder() > 0 && (userSelectedAddress != null && userSelectedAddress.getId() > 0)) {
            String minOrderPriceString = ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getMinOrder(),
                    deliveryMenuInfo.isCurrencySuffix());

            if (deliveryMenuInfo.isAcceptBelowMinOrder()) {

                // Below-minimum orders allowed with a surcharge: the message names the surcharge
                // and the minimum.
                if (deliveryMenuInfo.getExtraChargeMinOrder() > 0) {
                    message = mContext.getResources().getString(R.string.min_order_extra_charge,
                            ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getExtraChargeMinOrder(), deliveryMenuInfo.isCurrencySuffix()),
                            minOrderPriceString);
                }

                // A delivery charge replaces that message when it always applies, or when the
                // subtotal is under the minimum delivery amount.
                if (deliveryMenuInfo.getExtraDeliveryChargeAmount() > 0) {
                    if (deliveryMenuInfo.isAlwaysApplyDeliveryCharges()) {
                        message = mContext.getResources().getString(R.string.min_order_always_extra_charge,
                                ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getExtraDeliveryChargeAmount(), deliveryMenuInfo.isCurrencySuffix()));
                    } else if (mOrder.getSubtotal2().get(0).getTotal_cost() < deliveryMenuInfo.getMinDeliveryAmount()) {
                        message = mContext.getResources().getString(R.string.min_order_extra_charge,
                                ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getExtraDeliveryChargeAmount(), deliveryMenuInfo.isCurrencySuffix()),
                                minOrderPriceString);
                    }
                }

                // A positive subtotal appends the current order value, e.g. the surcharge text
                // followed by the current value of 150.
                if (mOrder.getSubtotal2().get(0).getTotal_cost() > 0) {
                    message += " " + mContext.getResources().getString(R.string.current_order_value, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), mOrder.getSubtotal2().get(0).getTotal_cost(), deliveryMenuInfo.isCurrencySuffix()));
                }
            } else {
                // Orders below minimum are rejected; a positive subtotal appends the current value
                // and a request to add more items.
                message = mContext.getResources().getString(R.string.min_order_reject, minOrderPriceString);

                if (mOrder.getSubtotal2().get(0).getTotal_cost() > 0) {
                    message += " " + mContext.getResources().getString(R.string.current_order_value, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), mOrder.getSubtotal2().get(0).getTotal_cost(), deliveryMenuInfo.isCurrencySuffix()));
                    message += " " + mContext.getResources().getString(R.string.please_add_more_items);
                }

            }
        }
        return message;
    }

    /**
     * Rebinds the proceed button from current data and records that it has been bound at least
     * once.
     */
    @Override
    public void checkoutButtonTextCallBack() {
        if (cartProceedButtonViewHolder != null) {
            cartProceedButtonViewHolder.bind();
            isSetCartProceedButtonTextFirstTime = true;
        }
    }

    /**
     * Ignores the position and refreshes the adapter's min-order text and offer views.
     */
    @Override
    public void updateCartSummaryContainer(int position) {
        if (adapter != null) {
            adapter.updateCartMinOrderTextAndOfferViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always written, so any recreated instance removes itself in onActivityCreated.
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the chosen slot until the next setUpData re-reads it from the activity, and reloads
     * the slot list.
     */
    public void refreshTimeSlots() {
        mSelectedSlotId = 0;

        if (adapter != null) {
            DeliveryTimeSlotsViewHolder mDeliveryTimeSlotsViewHolder = adapter.getDeliveryTimeSlotsViewHolder();

            if (mDeliveryTimeSlotsViewHolder != null) {
                mDeliveryTimeSlotsViewHolder.refreshSlots();
            }
        }
    }

    /**
     * Takes the slot id at the given position, which must be within the slot list, stores it
     * locally and in the activity with its position, then rebinds the slot holder.
     */
    @Override
    public void timeSlotChanged(int position) {
        if (isAdded() && adapter != null) {
            DeliveryTimeSlotsViewHolder viewHolder = adapter.getDeliveryTimeSlotsViewHolder();

            if (viewHolder != null) {
                ZMenuInfo.PreOrderInfo preOrderInfo = viewHolder.getmPreOrderInfo();

                if (preOrderInfo != null && preOrderInfo.getPreOrderSlots() != null && !preOrderInfo.getPreOrderSlots().isEmpty()) {
                    mSelectedSlotId = preOrderInfo.getPreOrderSlots().get(position).getSlotId();

                    if (dmaDataCallbacks != null) {
                        dmaDataCallbacks.setSelectedTimeSlotId(mSelectedSlotId);
                        dmaDataCallbacks.setSelectedTimeSlotPosition(position);
                    }

                    viewHolder.bind();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the two registrations made in onActivityCreated, so the activity stops calling a
        // destroyed fragment.
        if (mActivity != null && mActivity instanceof DeliveryMenuActivity) {
            ((DeliveryMenuActivity) mActivity).removeTimeSlotChangedCallback(this);
        }

        DeliveryMenuActivityCallbackListener.removeCallBack(this);
    }

    /**
     * Views of the fragment's own layout, looked up once in onCreateView.
     */
    private class ViewHolder {
        public View progressView;
        public RecyclerView recyclerView;
        public NoContentView noContentView;

        ViewHolder(View rootView) {
            progressView = rootView.findViewById(R.id.progress_view);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.cart_recycler_view);
            noContentView = (NoContentView) rootView.findViewById(R.id.no_content_view);
        }
    }

    /**
     * Views of the custom action bar; actionbarOverlay is shown together with the tooltip overlay
     * and hidden with it.
     */
    private class CartActionBarViewHolder {

        public IconFont backIcon;
        public View homeIconContainer;
        public ZTextView actionBarTitle;
        public IconFont actionBarTitleDropdown;
        public View deliversToLabel;
        public View actionbarOverlay;

        public CartActionBarViewHolder(View v) {
            backIcon = (IconFont) v.findViewById(R.id.custom_back_icon);
            homeIconContainer = v.findViewById(R.id.home_icon_container);
            actionBarTitle = (ZTextView) v.findViewById(R.id.title);
            actionBarTitleDropdown = (IconFont) v.findViewById(R.id.title_dropdown);
            deliversToLabel = v.findViewById(R.id.delivers_to_label);
            actionbarOverlay = v.findViewById(R.id.actionbar_overlay);
        }

        /**
         * Fixes the title to the cart label, disables title interaction and makes the back icon
         * act as the system back key.
         */
        public void bind() {
            actionBarTitleDropdown.setVisibility(View.GONE);
            actionBarTitle.setText(mActivity.getResources().getString(R.string.cart));
            actionBarTitle.setBackgroundResource(0);
            actionBarTitle.setEnabled(false);
            backIcon.setTextColor(ContextCompat.getColor(mActivity, R.color.color_white));
            backIcon.setShadowOnIconfont(false);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.onBackPressed();
                }
            });
        }

    }

}
