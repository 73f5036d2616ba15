/*
 * Drives the ordering payment screen on top of the shared payments base fragment: it reads the
 * order, address, vendor and pre-order details from the fragment arguments, asks the server to
 * price the cart, and then places the order. calculateCart posts a cleaned copy of the order with
 * a delivery mode, merges the priced bill sections back into mOrder, rebuilds the bill rows and
 * retries a rejected pricing a few times before closing the screen. makePayment packs the same
 * cleaned order into a bundle for UploadManager, whose uploadStarted and uploadFinished callbacks
 * show the progress overlay and then open payment authentication or the order tab. The fragment
 * registers with UploadManager in onActivityCreated and unregisters in onDestroy. The other
 * overrides supply the base class with strings, totals, login, support chat and analytics.
 */
package com.library.zomato.ordering.order.payments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.FormBody;

import com.crashlytics.android.Crashlytics;
import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.api.UploadManagerCallback;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.CalculateCart;
import com.library.zomato.ordering.data.JSONObject;
import com.library.zomato.ordering.data.MakeOnlineOrderResponse;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.VendorOffer;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.bridge.BridgeMessage;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.PaymentsResources;
import com.zomato.library.payments.common.CurrencyFormatter;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.paymentdetails.BasePaymentsFragment;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;
import com.zomato.library.payments.tracking.PaymentTrackingCallback;
import com.zomato.library.payments.tracking.PaymentTrackingRegistry;
import com.zomato.library.payments.vouchers.Voucher;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentsFragment extends BasePaymentsFragment implements UploadManagerCallback, ChatConfigCallback {
    /**
     * Delivery address from the arguments; an id above 0 marks a real address, so it decides both
     * the inferred delivery mode and the address_id sent, which otherwise falls back to 0.
     */
    UserAddress mSelectedAddress;
    /**
     * When non-empty, overrides the mode inferred from the address in calculateCart and is
     * forwarded by makePayment.
     */
    String prefferedMode;

    /**
     * The order being paid. cleanOrder edits its charges and taxes in place before each request,
     * and an accepted pricing copies the server's bill sections into it, so getTotalAmount and the
     * analytics methods read the latest priced totals from here.
     */
    Order mOrder;
    /**
     * Last order returned by the pricing call; it is only overwritten when a response carries one,
     * so an order from an earlier response can still pass the acceptance check.
     */
    Order updatedOrder;
    private OrderSDK orderSDK;
    private int resId;
    private boolean isPreAddress;
    /**
     * Response of the last order placement, kept so paymentSuccessful can mark it paid and open
     * its tab after external authentication.
     */
    MakeOnlineOrderResponse mMakeOnlineOrderResponse;
    /**
     * Compared with mBillAmount in cleanOrder; at or above it the extra charge is removed. It
     * stays 0 when the argument is absent, so then any non-negative bill reaches it.
     */
    double minOrderAmount;
    /**
     * True while a chat configuration fetch is in flight, so startChat does not start a second
     * one.
     */
    boolean getKonotorChatSettingsRunning = false;
    String specialInstructionsStr = "";
    String addressSpecialInstructionsStr = "";
    private String vendorAuthKey;
    private int vendorId;
    /**
     * Together with isCalculateCartAsyncRunning, decides whether onBackPressedKey blocks back
     * navigation.
     */
    private boolean disableBackButtonOnPaymentsScreen;
    /**
     * A value above 0 turns calculateCart into a pre-order request carrying event_id, slot_id and
     * delivery mode preorder; 0 means a normal order.
     */
    private int mPreOrderEventId = 0;
    private int mSelectedSlotId = 0;
    /**
     * Vendor offer cards, taken from the arguments or, when none came in, from the first pricing
     * response that has some.
     */
    private ArrayList<VendorOffer.Container> mVendorOfferContainers;
    /**
     * Set in the pricing task's onStart and cleared first thing in onFinish, so it is true only
     * while a request is outstanding.
     */
    private boolean isCalculateCartAsyncRunning = false;
    /**
     * Number of extra pricing attempts allowed after a rejected result; the trace is at the retry
     * check in onFinish.
     */
    private final int maxRetryLimit = 3;
    /**
     * Counts repeats of calculateCart within one retry sequence. It is reset to 0 on success and
     * when the limit is hit.
     */
    private int retryCount = 0;

    /**
     * Kept in a field as well as handed to PaymentTrackingRegistry in setUpUserLoggedInCallBack.
     */
    private PaymentTrackingCallback mTrackingCallBack;

    /**
     * Guards the payment viewed event so it is sent once per fragment instance even if
     * onActivityCreated runs again.
     */
    private boolean isPaymentsViewed = false;
    /**
     * Turns on the treat and plan rewriting of dishes in prepareCleanOrderObject.
     */
    private boolean shouldSplitTreatsDishInOrder = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Copies each argument only when its key is present, so fields keep their defaults otherwise.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        orderSDK = OrderSDK.getInstance();
        mActivity = getActivity();
        mBundle = getArguments();
        mGetView = getView();
        if (mBundle != null) {
            if (mBundle.containsKey("selectedAddress")) {
                mSelectedAddress = (UserAddress) mBundle.getSerializable("selectedAddress");
            }
            if (mBundle.containsKey("preffered_mode")) {
                prefferedMode = mBundle.getString("preffered_mode");
            }
            if (mBundle.containsKey("auth_key")) {
                vendorAuthKey = mBundle.getString("auth_key");
            }
            if (mBundle.containsKey("vendor_id")) {
                vendorId = mBundle.getInt("vendor_id");
            }
            if (mBundle.containsKey("restaurant")) {
                mRestaurant = (Restaurant2) mBundle.getSerializable("restaurant");
            }
            if (mBundle.containsKey("disableBackButtonOnPaymentsScreen")) {
                disableBackButtonOnPaymentsScreen = mBundle.getBoolean("disableBackButtonOnPaymentsScreen");
            }
            if (mBundle.containsKey("is_pre_address")) {
                isPreAddress = mBundle.getBoolean("is_pre_address", false);
            }
            if (mBundle.containsKey("order")) {
                mOrder = (Order) mBundle.getSerializable("order");
            }
            // Read without a key check, so a missing res_id becomes 0 and is still sent with every
            // request.
            resId = mBundle.getInt("res_id");
            if (mBundle.containsKey("minOrderAmount")) {
                minOrderAmount = mBundle.getDouble("minOrderAmount");
            }
            if (mBundle.containsKey("specialInstructions")) {
                specialInstructionsStr = mBundle.getString("specialInstructions");
            }
            if (mBundle.containsKey("addressInstructions")) {
                addressSpecialInstructionsStr = mBundle.getString("addressInstructions");
            }

            if (mBundle.containsKey("event_id")) {
                mPreOrderEventId = mBundle.getInt("event_id");
            }

            if (mBundle.containsKey("selected_time_slot_id")) {
                mSelectedSlotId = mBundle.getInt("selected_time_slot_id");
            }

            if (mBundle.containsKey("vendorOfferContainers")) {
                mVendorOfferContainers = (ArrayList<VendorOffer.Container>) mBundle.getSerializable("vendorOfferContainers");
            }

            if (mBundle.containsKey("should_split_treats_dish_in_order")) {
                shouldSplitTreatsDishInOrder = mBundle.getBoolean("should_split_treats_dish_in_order", false);
            }

            // A voucher argument replaces the inherited voucher only when it is not null.
            if (mBundle.containsKey("voucher")) {
                if (mBundle.getSerializable("voucher") != null) {
                    voucher = (Voucher) mBundle.getSerializable("voucher");
                }
            }
        }

        // Offers passed in are drawn at once; offers that arrive later are drawn from the pricing
        // callback instead.
        if (mGetView != null && mVendorOfferContainers != null) {
            View vendorOffersRLayout = mGetView.findViewById(R.id.vendor_offer_root);
            setUpVendorOffersContainer(vendorOffersRLayout, mVendorOfferContainers);
        }

        // Bill rows are built from the passed order before super.onActivityCreated runs.
        if (mOrder != null) {
            populateBillInfoList(mOrder.getPaymentPageItems());
        }

        setUpUserLoggedInCallBack();

        // This registration is what routes uploadStarted and uploadFinished to this fragment;
        // onDestroy undoes it.
        UploadManager.addCallback(this);
        super.onActivityCreated(savedInstanceState);

        // Sent after the base class has run its own onActivityCreated, so the inherited fields it
        // reads, such as currency and the payment method flags, hold whatever that call set.
        if (!isPaymentsViewed) {
            logCleverTapEventPaymentViewed();
            isPaymentsViewed = true;
        }

    }

    /**
     * Fills the form and starts one pricing request. The mode is prefferedMode if set, else
     * delivery when the address id is above 0, else pickup; with no preferred mode, address id 12
     * gives delivery and address id 0 gives pickup. A pre-order event replaces that mode with
     * preorder. Because cleanOrder runs here, every pricing call also edits mOrder's charges and
     * taxes in place.
     */
    @Override
    protected void calculateCart(final FormBody.Builder formBuilderCC) {

        String deliveryMode = "";
        if(prefferedMode != null && !prefferedMode.isEmpty()) {
            deliveryMode = prefferedMode;
        } else if(mSelectedAddress != null && mSelectedAddress.getId() > 0) {
            deliveryMode = "delivery";
        } else {
            deliveryMode = "pickup";
        }
        // Pre-address flows identify the vendor: vendor_id is sent in this case even when 0,
        // auth_key only when non-empty.
        if (isPreAddress) {
            if (vendorAuthKey != null && !vendorAuthKey.isEmpty()) {
                formBuilderCC.add("auth_key", vendorAuthKey);
            }
            formBuilderCC.add("vendor_id", vendorId + "");
        }

        Order cleanOrder = cleanOrder();
        String jsonOrder = new JSONObject(cleanOrder).toString();
        try {
            formBuilderCC.add("order", jsonOrder);
        } catch (Throwable t) {
            formBuilderCC.add("order", jsonOrder);
        }

        formBuilderCC.add("res_id", resId + "");
        // address_id falls back to 0 for a missing address or one whose id is 0 or less.
        formBuilderCC.add("address_id", ((mSelectedAddress != null && mSelectedAddress.getId() > 0)
                ? mSelectedAddress.getId() :
                0) + "");
        // The pre-order branch sends slot_id even when no slot was passed and it is still 0.
        if (mPreOrderEventId > 0) {
            formBuilderCC.add("event_id", String.valueOf(mPreOrderEventId));
            formBuilderCC.add("slot_id", String.valueOf(mSelectedSlotId));
            formBuilderCC.add("delivery_mode", "preorder");
        } else {
            formBuilderCC.add("delivery_mode", deliveryMode);
        }

        // Each request gets its own task object, so the two flags below start false for every
        // attempt, retries included.
        CalculateCartAsync calculateCartAsync = new CalculateCartAsync() {

            boolean shouldRefreshWalletInformation = false;
            boolean shouldSetUpVendorOffers = false;

            @Override
            protected void onStart() {
                isCalculateCartAsyncRunning = true;
                onCalculateCartStart();
            }

            @Override
            protected void onFinish(CalculateCart response) {
                isCalculateCartAsyncRunning = false;
                // The running flag is cleared before this check, so it is reset even when the
                // screen is gone and nothing else is done.
                if (destroyed || !isAdded()) return;

                if (response != null) {

                    // Payment methods are replaced only by a non-empty list; the new collection is
                    // saved through PaymentMethodsHelper, and wallet data is refreshed later, once
                    // the pricing is accepted.
                    if (response.getPaymentMethodsCollection() != null
                            && response.getPaymentMethodsCollection().getPaymentMethods() != null
                            && response.getPaymentMethodsCollection().getPaymentMethods().size() > 0) {
                        mPaymentMethodsCollection = response.getPaymentMethodsCollection();
                        PaymentMethodsHelper.savePaymentMethodsCollection(mPaymentMethodsCollection);
                        updatePaymentMethodCollection();

                        shouldRefreshWalletInformation = true;

                    }

                    // status, voucher, code and message are inherited fields overwritten only by
                    // non-blank, non-null or positive values, so a value from an earlier response
                    // carries over when this one omits it.
                    if (response.getStatus() != null
                            && response.getStatus().trim().length() > 0) {
                        status = response.getStatus();
                    }
                    if (response.getOrder() != null) {
                        updatedOrder = response.getOrder();
                    }
                    if (response.getVoucher() != null) {
                        voucher = response.getVoucher();
                    }
                    if (response.getCode() > 0) {
                        code = response.getCode();
                    }
                    if (response.getMessage() != null
                            && response.getMessage().trim().length() > 0) {
                        message = response.getMessage();
                    }

                    // Server offers are taken only while no offers are held, and drawn only after
                    // the pricing is accepted.
                    if (mVendorOfferContainers == null && response.getVendorOfferContainers() != null && !response.getVendorOfferContainers().isEmpty()) {
                        mVendorOfferContainers = response.getVendorOfferContainers();
                        shouldSetUpVendorOffers = true;
                    }
                }

                // Code 3 with a message closes the screen, returning result 3 with the message and
                // source payments to the caller, and skips everything below.
                if (code == 3 && message != null
                        && message.trim().length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("message", message);
                    intent.putExtra("source", "payments");
                    mActivity.setResult(3, intent);
                    mActivity.finish();
                } else {
                    // Code 4 reports an invalid promo code with an alert, code 5 an invalid
                    // referral code shown inline in the promo failure area; both log the entered
                    // code and current total before the acceptance check below still runs.
                    if (code == 4 && message != null && message.trim().length() > 0) {
                        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("O2PromoCodeInvalid").setAction(String.valueOf(resId)).setLabel(mPromoCodeEntered).setValue(String.valueOf(mTotalAmount)).build());

                        showAlert(message);
                    } else if (code == 5 && message != null && message.trim().length() > 0) {

                        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("O2ReferralCodeInvalid").setAction(String.valueOf(resId)).setLabel(mPromoCodeEntered).setValue(String.valueOf(mTotalAmount)).build());

                        mGetView.findViewById(R.id.promo_failure_message_container).setVisibility(View.VISIBLE);
                        ((TextView) mGetView.findViewById(R.id.promo_failure_message)).setText(message);
                    }
                    // Pricing is accepted when the updated order has a non-null first total and
                    // first subtotal entry and that subtotal is above 0 or the response code is 3.
                    if (updatedOrder != null
                            && updatedOrder.getTotal() != null
                            && updatedOrder.getTotal().size() > 0
                            && updatedOrder.getTotal().get(0) != null
                            && updatedOrder.getSubtotal2() != null
                            && updatedOrder.getSubtotal2().size() > 0
                            && updatedOrder.getSubtotal2().get(0) != null &&
                            (updatedOrder.getSubtotal2().get(0).getTotal_cost() > 0
                                    || response.getCode() == 3)) {
                        // Bill sections pass through populateItemsToSendToBackend, so items marked
                        // not to be sent are dropped; payment page items, pop-up items and the
                        // alternate total are copied as they come.
                        mOrder.setSubtotal2(populateItemsToSendToBackend(updatedOrder.getSubtotal2()));
                        mOrder.setSalt_discounts(populateItemsToSendToBackend(updatedOrder.getSalt_discounts()));
                        mOrder.setVoucher_discounts(populateItemsToSendToBackend(updatedOrder.getVoucher_discounts()));
                        mOrder.setTaxes(populateItemsToSendToBackend(updatedOrder.getTaxes()));
                        mOrder.setCharges(populateItemsToSendToBackend(updatedOrder.getCharges()));
                        mOrder.setTotal(populateItemsToSendToBackend(updatedOrder.getTotal()));
                        mOrder.setTaxesAndCharges(populateItemsToSendToBackend(updatedOrder.getTaxesAndCharges()));
                        mOrder.setMisc(populateItemsToSendToBackend(updatedOrder.getMisc()));
                        mOrder.setPaymentPageItems(updatedOrder.getPaymentPageItems());
                        mOrder.setPopUpItems(updatedOrder.getPopUpItems());
                        mOrder.setAlternate_total(updatedOrder.getAlternate_total());
                        // Bill rows are rebuilt from the new payment page items followed by
                        // mOrder's dishes.
                        populateBillInfoList(updatedOrder.getPaymentPageItems());

                        if (shouldSetUpVendorOffers && mVendorOfferContainers != null) {
                            View vendorOffersRLayout = mGetView.findViewById(R.id.vendor_offer_root);
                            setUpVendorOffersContainer(vendorOffersRLayout, mVendorOfferContainers);
                            shouldSetUpVendorOffers = false;
                        }

                        if (shouldRefreshWalletInformation) {
                            refreshWallets(false);
                        }

                        // Success ends the retry sequence before the base class hook runs.
                        retryCount = 0;
                        onCalculateCartSuccess();
                        // The promo event is sent only when the base class marks a promo applied
                        // and a voucher is held.
                        if (isPromoApplied && voucher != null) {
                            logCleverTapApplyPromoEvent(voucher);
                        }
                    } else {

                        // The post-increment compares the old count: after the first rejection 0 <
                        // 3 retries, then counts 1 and 2 retry too; the fourth rejection sees 3 <
                        // 3 false, resets the count and closes the screen with result -99 and the
                        // generic error message. So one request plus three retries are made at
                        // most.
                        if (retryCount++ < maxRetryLimit) {
                            calculateCart(formBuilderCC);
                        } else {
                            retryCount = 0;
                            Intent intent = new Intent();
                            intent.putExtra("message", ResourceUtils.getString(R.string.error_message));
                            mActivity.setResult(-99, intent);
                            mActivity.finish();

                        }
                    }
                }
            }
        };
        calculateCartAsync.calculateCartAsync(mActivity, formBuilderCC);
    }

    /**
     * Replaces billInfoList instead of appending, so repeated pricing results do not pile up rows;
     * payment page items come first, then dishes. Both lists must be non-null, since
     * populateBillInfo reads their size directly.
     */
    private void populateBillInfoList(ArrayList<OrderItem> paymentPageItems) {
        billInfoList = new ArrayList<BillInfo>();
        populateBillInfo(paymentPageItems);
        populateBillInfo(mOrder.getDishes());
    }

    /**
     * This function filters the items which need to be sent to backend
     * and returns them.
     *
     * @param items items to filter
     * @return filtered items
     */
    public static ArrayList<OrderItem> populateItemsToSendToBackend(ArrayList<OrderItem> items) {

        // A null input yields an empty list rather than null, so callers can assign the result
        // directly; for example tax, null and an item that defers sending become just the tax.
        ArrayList<OrderItem> filteredItems = new ArrayList<>();
        if(items == null) {
            return filteredItems;
        }

        for (OrderItem item : items) {
            if (item != null && !item.shouldDeterSendingItem()) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    /**
     * Same filtering as populateItemsToSendToBackend, but drops items reported hidden; null input
     * gives an empty list.
     */
    public static ArrayList<OrderItem> populateVisibleItems(ArrayList<OrderItem> items) {

        ArrayList<OrderItem> filteredItems = new ArrayList<>();
        if(items == null) {
            return filteredItems;
        }

        for (OrderItem item : items) {
            if (item != null && !item.isHidden()) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    /**
     * Builds an order holding only the fields sent to the server,
     * leaving out dishes with zero quantity.
     *
     * @return order object
     */
    private Order prepareCleanOrderObject() {
        Order cleanOrder = new Order();

        if (mOrder != null) {
            if (mOrder.getDishes() != null && mOrder.getDishes().size() > 0) {
                ArrayList<OrderItem> dishesList = mOrder.getDishes();
                ArrayList<OrderItem> finalDishesList = new ArrayList<>();
                for (OrderItem orderItem : dishesList) {
                    // Dishes with quantity 0 or less are left out entirely.
                    if (orderItem.getQuantity() > 0) {
                        // With splitting on, treat free dishes become paid and treat lines, and
                        // plans are sent as clones typed plan so the dish in mOrder keeps its own
                        // type.
                        if(shouldSplitTreatsDishInOrder) {
                            if(orderItem.isTreatsFreeDish()) {
                                splitTreatDishInOrder(finalDishesList, orderItem);
                            } else if(orderItem.isIs_plan()) {
                                OrderItem orderPlan = (OrderItem) orderItem.clone();
                                orderPlan.setType("plan");
                                finalDishesList.add(orderPlan);
                            } else {
                                finalDishesList.add(orderItem);
                            }
                        } else {
                            finalDishesList.add(orderItem);
                        }
                    }
                }
                // setDishes is skipped when no dish survives, leaving whatever dishes value a new
                // Order starts with.
                if (finalDishesList.size() > 0) {
                    cleanOrder.setDishes(finalDishesList);
                }
            }
            // The bill sections are passed as mOrder holds them after cleanOrder; only the
            // alternate total is filtered, and only when it has entries.
            cleanOrder.setTaxes(mOrder.getTaxes());
            cleanOrder.setLoyalty_discounts(mOrder.getLoyalty_discounts());
            cleanOrder.setSalt_discounts(mOrder.getSalt_discounts());
            cleanOrder.setVoucher_discounts(mOrder.getVoucher_discounts());
            cleanOrder.setCharges(mOrder.getCharges());
            cleanOrder.setSubtotal2(mOrder.getSubtotal2());
            cleanOrder.setTotal(mOrder.getTotal());
            if(mOrder.getAlternate_total() != null && mOrder.getAlternate_total().size() > 0) {
                cleanOrder.setAlternate_total(populateItemsToSendToBackend(mOrder.getAlternate_total()));
            }
        }
        return cleanOrder;
    }

    /**
     * Turns one dish line into at most two clones: quantity 3 adds a normal line of quantity 2 and
     * a treat_dish line of quantity 1, while quantity 1 adds only the treat line. The passed item
     * itself is not changed.
     */
    private void splitTreatDishInOrder(ArrayList<OrderItem> finalDishesList, OrderItem orderItem) {
        if(orderItem.getQuantity() > 1) {
            OrderItem normalDish = (OrderItem) orderItem.clone();
            normalDish.setQuantity(normalDish.getQuantity() - 1);
            finalDishesList.add(normalDish);
        }
        OrderItem treatDish = (OrderItem) orderItem.clone();
        treatDish.setType("treat_dish");
        treatDish.setQuantity(1);
        finalDishesList.add(treatDish);
    }

    /**
     * Draws one card per usable offer into the vendor offers container; a null or empty list hides
     * the whole block.
     */
    private void setUpVendorOffersContainer(View vendorOffersRLayout, ArrayList<VendorOffer.Container> mVendorOfferContainers) {

        if (mVendorOfferContainers == null || mVendorOfferContainers.isEmpty()) {
            vendorOffersRLayout.setVisibility(View.GONE);
            return;
        }

        ZTextView topText = (ZTextView) vendorOffersRLayout.findViewById(R.id.vendor_offer_text);
        topText.setVisibility(View.GONE);

        LinearLayout offersContainer = (LinearLayout) vendorOffersRLayout.findViewById(R.id.vendor_offers_container);
        // Existing cards are cleared first so a second call, such as the one from the pricing
        // callback, does not duplicate them.
        offersContainer.removeAllViews();

        for (int i = 0; i < mVendorOfferContainers.size(); i++) {

            final VendorOffer vendorOffer = mVendorOfferContainers.get(i).getOffer();
            // Offers without a vendor id above 0 are skipped; if every offer is skipped the block
            // is still shown, with no cards.
            if (vendorOffer == null || vendorOffer.getVendorId() <= 0) {
                continue;
            }

            final View vendorOfferView = LayoutInflater.from(mActivity).inflate(R.layout.ordering_vendor_offer_snippet, null);
            ZTextView globalVoucherPromoCode = (ZTextView) vendorOfferView.findViewById(R.id.tv_promocode_text);
            globalVoucherPromoCode.setText(vendorOffer.getVoucherCode());

            String templateText = vendorOffer.getTemplateText();
            String offerText = vendorOffer.getOfferText();
            SpannableStringBuilder templateTextSpan = new SpannableStringBuilder(vendorOffer.getOfferText());
            // The template text is coloured green where it first occurs in the offer text: for
            // offer Get 20% off and template 20% off the span covers characters 4 to 11. No span
            // is set when the template is absent. Both texts are read without null checks.
            if(offerText.indexOf(templateText) > -1) {
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(ResourceUtils.getColor(PaymentsResources.PaymentsColors.color_green));
                templateTextSpan.setSpan(greenSpan, offerText.indexOf(templateText),
                        offerText.indexOf(templateText) + templateText.length(), 0);
            }

            ZTextView offerTextZTextView = (ZTextView) vendorOfferView.findViewById(R.id.tv_offer_text);
            offerTextZTextView.setText(templateTextSpan, TextView.BufferType.SPANNABLE);

            ZTextView disclaimer = (ZTextView) vendorOfferView.findViewById(R.id.tv_disclaimer_text);
            disclaimer.setText(vendorOffer.getDisclaimerText());

            vendorOfferView.findViewById(R.id.promocode_text_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Users who are not logged in are sent to login unless promos are enabled for
                    // cash on delivery; otherwise the code is typed into the promo field and the
                    // apply button is clicked, reusing the base class apply flow.
                    if (!ZUtil.isUserLoggedIn(mActivity) && !enablePromosForCOD) {
                        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName("O2PromoLoginScreen").setLabel(String.valueOf(resId)).build());

                        Bundle bundle = new Bundle();
                        bundle.putString("source", "PaymentDetails");
                        OrderSDK.getInstance().initiateLogin(mActivity, bundle);
                    } else {
                        ((TextView) mGetView.findViewById(PaymentsResources.PaymentsIds.promo_text)).setText(vendorOffer.getVoucherCode());
                        mGetView.findViewById(PaymentsResources.PaymentsIds.apply_promo).performClick();
                    }
                }
            });
            offersContainer.addView(vendorOfferView);
        }
        vendorOffersRLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one bill row per item, copying name, type, display cost and total cost; items must
     * be non-null.
     */
    private void populateBillInfo(ArrayList<OrderItem> items) {
        for (int i = 0; i < items.size(); i++) {

            BillInfo billInfo = new BillInfo();
            OrderItem item = items.get(i);
            billInfo.setItemName(item.getItem_name());
            billInfo.setType(item.getType());
            billInfo.setDisplayCost(item.getDisplay_cost());
            billInfo.setTotalCost(item.getTotal_cost());
            billInfoList.add(billInfo);
        }
    }

    @Override
    protected boolean isUserLoggedIn() {
        return ZUtil.isUserLoggedIn(mActivity.getApplicationContext());
    }

    /**
     * Packs everything order placement needs into paramsBundle and hands it to UploadManager,
     * whose upload callbacks drive the rest. city_id and phone_country_id default to 1 when
     * absent. cleanOrder runs here too, so the extra charge and non-positive taxes are removed
     * from mOrder before it is serialised.
     */
    @Override
    protected void makePayment(Bundle paramsBundle, FormBody.Builder formBuilderCC) {
        Order cleanOrder = cleanOrder();
        String jsonOrder = new JSONObject(cleanOrder).toString();

        paramsBundle.putInt("city_id", mBundle.getInt("city_id", 1));
        paramsBundle.putString("currency", currency);
        paramsBundle.putBoolean("isCurrencySuffix", isCurrencySuffix);
        paramsBundle.putInt("res_id", resId);
        paramsBundle.putInt("address_id", (mSelectedAddress != null && mSelectedAddress.getId() > 0)
                ? mSelectedAddress.getId() :
                0);
        paramsBundle.putString("name", mBundle.getString("name"));
        paramsBundle.putString("phone", mBundle.getString("phone"));
        paramsBundle.putBoolean("is_pre_address", isPreAddress);
        paramsBundle.putString("special_instructions", specialInstructionsStr);
        paramsBundle.putString("address_special_instructions", addressSpecialInstructionsStr);
        paramsBundle.putInt("phone_country_id", prefs.getInt("phone_country_id", 1));
        paramsBundle.putDouble("total_amount", mTotalAmount);

        if(prefferedMode != null && !prefferedMode.isEmpty()) {
            paramsBundle.putString("preffered_mode", prefferedMode);
        }

        if (!StringUtils.isBlank(vendorAuthKey)) {
            paramsBundle.putString("auth_key", vendorAuthKey);
        }
        if (!StringUtils.isBlank(mBundle.getString("dob"))) {
            paramsBundle.putString("dob", mBundle.getString("dob"));
        }
        paramsBundle.putInt("event_id", mPreOrderEventId);
        paramsBundle.putInt("slot_id", mSelectedSlotId);
        // On an exception or out-of-memory error the cache is cleared and the put is tried once
        // more; if that also fails, the error is dropped and the bundle goes on without
        // order_string.
        try {
            paramsBundle.putString("order_string", jsonOrder);
        } catch (Exception e) {
            ZUtil.clearCache(mActivity);
            try {
                paramsBundle.putString("order_string", jsonOrder);
            } catch (Exception e1) {
            } catch (OutOfMemoryError outOfMemoryError) {
            }
        } catch (OutOfMemoryError ex) {
            ZUtil.clearCache(mActivity);
            try {
                paramsBundle.putString("order_string", jsonOrder);
            } catch (Exception e1) {
            } catch (OutOfMemoryError outOfMemoryError) {
            }
        }
        paramsBundle.putSerializable("selectedAddress", mSelectedAddress);
        paramsBundle.putSerializable("paymentMethodsCollection", mPaymentMethodsCollection);

        UploadManager.makeOnlineOrder(mActivity, paramsBundle, formBuilderCC);
    }

    /**
     * Edits mOrder in place and then builds the request copy from it; mOrder, its charges and its
     * taxes must be non-null.
     */
    private Order cleanOrder() {
        OrderItem textItem = new OrderItem();
        // Starts as a freshly built placeholder item rather than an element of the charges list,
        // and is replaced only by the first charge typed extra.
        OrderItem chargeToRemove = textItem;
        // The "extra" charge is dropped once the bill reaches the minimum order amount
        if (mBillAmount >= minOrderAmount) {
            for (OrderItem textItem1 : mOrder.getCharges()) {
                if (textItem1.getType().equals("extra")) {
                    chargeToRemove = textItem1;
                    break;
                }
            }
        }
        if (chargeToRemove != null) {
            mOrder.getCharges().remove(chargeToRemove);
        }

        // Taxes are gathered first and removed afterwards because removing from a list while
        // iterating it throws ConcurrentModificationException. The test !(cost > 0) drops zero,
        // negative and NaN costs: taxes of 12.5, 0 and -1 leave only 12.5.
        ArrayList<OrderItem> taxToRemove = new ArrayList<>();
        for (OrderItem textItem2 : mOrder.getTaxes()) {
            if (!(textItem2.getTotal_cost() > 0.0d)) {
                taxToRemove.add(textItem2);
            }
        }
        if (!taxToRemove.isEmpty()) {
            mOrder.getTaxes().removeAll(taxToRemove);
        }

        return prepareCleanOrderObject();
    }

    /**
     * Handles only id 2100, and only while the fragment is attached and the activity is not
     * finishing. didTransactionHappen records whether another screen takes over; when it stays
     * false the progress overlay is hidden so the user can act again.
     */
    @Override
    public void uploadFinished(int id, int requestId, int referenceId, Object response, int total, boolean inQueue, String message) {
        if (!isAdded() || mActivity.isFinishing()) return;

        if (id == 2100) {
            boolean didTransactionHappen = false;
            if (inQueue && response != null && response instanceof MakeOnlineOrderResponse) {
                mMakeOnlineOrderResponse = (MakeOnlineOrderResponse) response;

                // Code 6 refreshes wallets and ends without a transaction.
                if (mMakeOnlineOrderResponse.getCode() == 6) {
                    didTransactionHappen = false;
                    refreshWallets(true);
                } else if (mMakeOnlineOrderResponse.getStatus() != null
                        && mMakeOnlineOrderResponse.getStatus().equalsIgnoreCase("pending")) {
                    // A pending status needs checkout and response URLs and a tab id before the
                    // base class authenticates the payment; the page title follows the payment
                    // type, using the wallet name or an empty string for third-party wallets.
                    if (mMakeOnlineOrderResponse.getCheckoutUrl() != null
                            && mMakeOnlineOrderResponse.getCheckoutUrl().trim().length() > 0
                            && mMakeOnlineOrderResponse.getResponseUrl() != null
                            && mMakeOnlineOrderResponse.getResponseUrl().trim().length() > 0
                            && mMakeOnlineOrderResponse.getTab() != null
                            && mMakeOnlineOrderResponse.getTab().getId() != null
                            && mMakeOnlineOrderResponse.getTab().getId().trim().length() > 0) {
                        didTransactionHappen = true;

                        Bundle bundle = new Bundle();
                        bundle.putString("track_id", mMakeOnlineOrderResponse.getTrackId());
                        bundle.putString("checkout_url", mMakeOnlineOrderResponse.getCheckoutUrl());
                        bundle.putString("response_url", mMakeOnlineOrderResponse.getResponseUrl());

                        if (paymentType == PaymentType.CARD.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.payment_card_verification));
                        } else if (paymentType == PaymentType.NETBANKING.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.netbanking));
                        } else if (paymentType == PaymentType.THIRD_PARTY_WALLET.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.payment_wallet_payment, (mThirdPartyWallet != null && mThirdPartyWallet.getWalletName() != null ? mThirdPartyWallet.getWalletName() : "")));
                        }
                        // Exceptions from authentication are logged to Crashlytics and printed,
                        // not rethrown.
                        try {
                            super.authenticatePayment(bundle);
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            ex.printStackTrace();
                        }
                    } else {
                        didTransactionHappen = false;
                    }
                } else if (mMakeOnlineOrderResponse.getStatus() != null
                        && mMakeOnlineOrderResponse.getStatus().equalsIgnoreCase("success")
                        && mMakeOnlineOrderResponse.getTab() != null
                        && mMakeOnlineOrderResponse.getTab().getId() != null
                        && mMakeOnlineOrderResponse.getTab().getId().trim().length() > 0) {
                    // A success status with a tab id opens the order tab directly; payment is
                    // marked successful unless the tab's method is cash.
                    didTransactionHappen = true;
                    if (!"cash".equalsIgnoreCase(mMakeOnlineOrderResponse.getTab().getPaymentMethod())) {
                        mMakeOnlineOrderResponse.setWasPaymentSuccessful(true);
                    }
                    ZUtil.openOrderingTab(mActivity, mMakeOnlineOrderResponse);
                }
            }

            if (!didTransactionHappen) {
                mGetView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress overlay at full opacity for id 2100, the id for which uploadFinished
     * hides it again.
     */
    @Override
    public void uploadStarted(int id, int requestId, String url, Object contextData) {
        if (!isAdded()) return;

        if (id == 2100) {

            mGetView.findViewById(R.id.payment_detail_progress_container).setAlpha(1f);
            mGetView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing the callback balances addCallback in onActivityCreated, so UploadManager stops
     * calling into this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        UploadManager.removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void initiateLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "PaymentDetails");
        OrderSDK.getInstance().initiateLogin(mActivity, bundle);
    }

    /**
     * Prefers the first alternate total, then the first total, else 0; for example an alternate
     * total of 450 and a total of 500 give 450.
     */
    @Override
    protected double getTotalAmount() {
        double totalCost = 0.0D;
        if (mOrder != null) {
            if(mOrder.getAlternate_total() != null && mOrder.getAlternate_total().size() > 0 && mOrder.getAlternate_total().get(0) != null) {
                totalCost = mOrder.getAlternate_total().get(0).getTotal_cost();
            } else if(mOrder.getTotal() != null && mOrder.getTotal().size() > 0 && mOrder.getTotal().get(0) != null) {
                totalCost = mOrder.getTotal().get(0).getTotal_cost();
            }
        }
        return totalCost;
    }

    @Override
    protected String getCODSubtextString() {
        // Returns an empty string when the fragment has no activity to read resources from.
        if (mActivity != null) {
            return mActivity.getResources().getString(R.string.tap_to_place_order);
        } else {
            return "";
        }
    }

    @Override
    protected String getTransactionString() {
        if (mActivity != null) {
            return mActivity.getResources().getString(R.string.place_order);
        } else {
            return "";
        }
    }

    /**
     * Runs after external authentication succeeds; it marks the stored response paid, sets its
     * tab's status and payment status to 1 and opens the tab. Nothing happens if no order response
     * was stored.
     */
    @Override
    protected void paymentSuccessful() {
        if (mMakeOnlineOrderResponse != null) {
            mMakeOnlineOrderResponse.setWasPaymentSuccessful(true);
            if (mMakeOnlineOrderResponse.getTab() != null) {
                mMakeOnlineOrderResponse.getTab().setStatus(1);
                mMakeOnlineOrderResponse.getTab().setPaymentStatus(1);
            }
            ZUtil.openOrderingTab(mActivity, mMakeOnlineOrderResponse);
        }
    }

    /**
     * Hides the progress overlay so the payment choices can be used again.
     */
    @Override
    protected void paymentFailed() {
        if (mGetView.findViewById(R.id.payment_detail_progress_container).getVisibility() != View.GONE) {
            mGetView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.GONE);
        }
    }

    /**
     * Retitles the screen and shows the support block, whose click starts a chat.
     */
    @Override
    protected void zomatoSupport() {
        UiUtils.setActionBarTitle(mActivity.getResources().getString(R.string.order_status_2), mActivity);
        mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_header).setVisibility(View.VISIBLE);
        mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_container).setVisibility(View.VISIBLE);
        ((TextView) mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_text)).setText(mActivity.getResources().getString(R.string.chat_with_Zomato));

        mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChat();
            }
        });
    }

    @Override
    protected void removeZomatoSupport() {
        mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_header).setVisibility(View.GONE);
        mGetView.findViewById(PaymentsResources.PaymentsIds.more_support_container).setVisibility(View.GONE);
    }

    /**
     * A logged-in user gets a chat configuration fetch unless one is already running; otherwise
     * login is started for result with request code 9.
     */
    private void startChat() {
        if (ZUtil.isUserLoggedIn(mActivity)) {
            if (!getKonotorChatSettingsRunning) {
                ChatConfigLoader.fetchChatConfig(mActivity, this, ChatType.ORDER);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "PaymentDetails");
            OrderSDK.getInstance().initiateLoginForResult(this, 9, bundle);
        }
    }

    /**
     * The flag is set before the isAdded check so it tracks the request even when the fragment is
     * detached.
     */
    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
        if (!isAdded()) return;

    }

    /**
     * Clearing the flag first lets a later tap fetch again even if this fragment is detached. When
     * attached, it logs the chat start and opens Hotline conversations with the order options;
     * errors are printed, not rethrown.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        if (!isAdded()) return;

        try {
            ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DetailsPage");
            Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void gaTracking(String category, String action, String value) {
        ZTracker.logGAEvent(mActivity, category, action, value);
    }

    /**
     * A blank description is replaced by the restaurant id, so every event carries a label.
     */
    @Override
    protected void jEventTracking(String eventName, String action, String description) {
        if(StringUtils.isBlank(description)) {
            description = String.valueOf(resId);
        }
        AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName(eventName).setAction(action).setLabel(description).build());
    }

    /**
     * Sums voucher and salt discounts and names which kinds exist: voucher 50 with salt 30 gives
     * VoucherAndSalt and 80, salt 30 alone gives Salt and 30. With no discounts the map is
     * returned empty. mOrder must be non-null.
     */
    @Override
    protected HashMap<String, Object> fetchDiscountDataForCleverTap() {
        HashMap<String, Object> cleverTapBridge = new HashMap<>();
        boolean hasVoucher = false;
        boolean hasSalt = false;
        double finalDiscount = 0;
        if (mOrder.getVoucher_discounts() != null && !mOrder.getVoucher_discounts().isEmpty()) {
            hasVoucher = true;
            finalDiscount = getTotalValueOfItems(mOrder.getVoucher_discounts());
        }

        if (mOrder.getSalt_discounts() != null && !mOrder.getSalt_discounts().isEmpty()) {
            hasSalt = true;
            finalDiscount += getTotalValueOfItems(mOrder.getSalt_discounts());
        }

        String discountMode = "";
        if (hasSalt && hasVoucher) {
            discountMode = "VoucherAndSalt";
        } else if (hasVoucher) {
            discountMode = "Voucher";
        }

        if (hasSalt && !hasVoucher) {
            discountMode = "Salt";
        }

        if (!StringUtils.isBlank(discountMode)) {
            cleverTapBridge.put("DiscountMode", discountMode);
            cleverTapBridge.put("DiscountAmount", finalDiscount);

        }

        return cleverTapBridge;
    }

    /**
     * Registers a callback in PaymentTrackingRegistry so add-card clicks in the payments library
     * log AddCardClick with the restaurant id as action and, through jEventTracking's
     * blank-description rule, as label.
     */
    private void setUpUserLoggedInCallBack() {
        mTrackingCallBack = new PaymentTrackingCallback() {
            @Override
            public void trackAddCard() {
                jEventTracking("AddCardClick", String.valueOf(resId), "");
            }
        };
        PaymentTrackingRegistry.setTrackingCallback(mTrackingCallBack);
    }

    /**
     * Service type is set to DELIVERY whatever mode calculateCart sends.
     */
    @Override
    protected void setServiceType() {
        ServiceTypeManager.getInstance().setServiceType("DELIVERY");
    }

    /**
     * Consumes back only when blocking is enabled and a pricing request is running: it logs the
     * attempt and shows a non-cancellable dialog naming the restaurant, or a default name when
     * res_name is absent. Returning false leaves back handling to the caller.
     */
    @Override
    protected boolean onBackPressedKey() {
        boolean isBackPressedHandled = false;
        if (disableBackButtonOnPaymentsScreen && isCalculateCartAsyncRunning) {
            String restaurantName = ResourceUtils.getString(R.string.ordersdk_the_restaurant);
            if (mBundle != null && mBundle.containsKey("res_name")) {
                restaurantName = mBundle.getString("res_name", "");
            }

            try {
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.newBuilder().setEventName
                        ("O2BackpressWhileLoadingCart").setAction(String.valueOf(resId)).build());
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            }
            new CustomDialog.Builder(mActivity).setMessage(ResourceUtils.getFormattedString(R.string.ordersdk_wait_for_response, restaurantName)).setPositiveButtonText(R.string.ok).setDialogClickListener(new CustomDialog.DialogClickListener() {
                @Override
                public void onPositiveButtonClicked(CustomDialog customDialog) {
                    customDialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked(CustomDialog customDialog) {

                }
            }).show().setCancelable(false);
            isBackPressedHandled = true;
        }

        return isBackPressedHandled;
    }

    /**
     * Builds the payment viewed event: total, subtotal and salt discount are added only when
     * present, taxes and charges and the enabled payment methods every time, and credit balance
     * and a preselected bank or wallet only when set with an id above 0.
     */
    private void logCleverTapEventPaymentViewed() {

        HashMap<String, Object> cleverTapHashmap = new HashMap<String, Object>();

        if (mOrder != null && mOrder.getTotal() != null && mOrder.getTotal().size() > 0 && mOrder.getTotal().get(0) != null) {
            cleverTapHashmap.put("TotalAmount", CurrencyFormatter.format(currency, mOrder.getTotal().get(0).getTotal_cost(), isCurrencySuffix));
        }

        if (mOrder != null && mOrder.getSubtotal2() != null && mOrder.getSubtotal2().size() > 0 && mOrder.getSubtotal2().get(0) != null) {
            cleverTapHashmap.put("SubTotal", CurrencyFormatter.format(currency, mOrder.getSubtotal2().get(0).getTotal_cost(), isCurrencySuffix));
        }

        cleverTapHashmap.put("Taxes", CurrencyFormatter.format(currency, getTotalTaxesAndCharges(), isCurrencySuffix));

        if (mOrder != null && mOrder.getSalt_discounts() != null && mOrder.getSalt_discounts().size() > 0 && mOrder.getSalt_discounts().get(0) != null) {
            cleverTapHashmap.put("SaltDiscount", CurrencyFormatter.format(currency, getTotalValueOfItems(mOrder.getSalt_discounts()), isCurrencySuffix));
        }

        cleverTapHashmap.put("SupportsCOD", codEnabled);
        cleverTapHashmap.put("SupportsCards", cardEnabled);
        cleverTapHashmap.put("SupportsNetBanking", netbankingEnabled);
        cleverTapHashmap.put("SupportsWallets", thirdPartyWalletEnabled);

        if(zCredits != null) {
            cleverTapHashmap.put("CreditsBalance", zCredits.getBalance());
        }
        if(mPreSelectedBank != null && mPreSelectedBank.getBankId() > 0) {
            cleverTapHashmap.put("PreSelectedBank", mPreSelectedBank.getBankName());
        }
        if(mPreSelectedWallet != null && mPreSelectedWallet.getWalletId() > 0) {
            cleverTapHashmap.put("PreSelectedWallet", mPreSelectedWallet.getWalletName());
        }

        Analytics.sendEvent(BridgeMessage.builder().setName("O2PaymentViewed").setExtras(cleverTapHashmap).setAsync(true).setPersistent(true).setSilent(true).build());

    }

    /**
     * Adds all tax and charge costs, so taxes of 10 and 5 with a charge of 20 give 35; with no
     * order the result is 0.
     */
    private double getTotalTaxesAndCharges() {
        double totalTaxesAndCharges = 0;
        double totalTax = 0;
        double totalCharges = 0;

        if (mOrder != null) {
            totalTax = getTotalValueOfItems(mOrder.getTaxes());
            totalCharges = getTotalValueOfItems(mOrder.getCharges());
        }

        totalTaxesAndCharges = totalTax + totalCharges;
        return totalTaxesAndCharges;
    }

    /**
     * PromoAmount is the sum of mOrder's voucher discounts at the time of the call, formatted with
     * the current currency; the code is added only when not blank. voucher must be non-null.
     */
    public void logCleverTapApplyPromoEvent(Voucher voucher) {
        HashMap<String, Object> cleverTapHashmap = new HashMap<String, Object>();

        if (!StringUtils.isBlank(voucher.getVoucherCode())) {
            cleverTapHashmap.put("PromoCode", voucher.getVoucherCode());
        }

        if (mOrder != null) {
            cleverTapHashmap.put("PromoAmount", CurrencyFormatter.format(currency, getTotalValueOfItems(mOrder.getVoucher_discounts()), isCurrencySuffix));
        }

        Analytics.sendEvent(BridgeMessage.builder().setName("O2PromoApplied").setExtras(cleverTapHashmap).setAsync(true).setPersistent(true).setSilent(true).build());
    }

    /**
     * Sums total costs; a null or empty list gives 0, but every element must be non-null.
     */
    private double getTotalValueOfItems(ArrayList<OrderItem> items) {
        double totalAmount = 0d;

        if (items == null || items.isEmpty()) {
            return totalAmount;
        }

        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.get(i);
            totalAmount += item.getTotal_cost();
        }

        return totalAmount;
    }

}
