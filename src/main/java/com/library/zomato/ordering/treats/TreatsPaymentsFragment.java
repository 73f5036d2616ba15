/*
 * Treats-plan checkout screen that fills in the hooks BasePaymentsFragment calls. It reads the
 * plan and duration ids from its arguments and adds them to every cart calculation and purchase
 * request. Cart responses become payment methods, bill lines, a voucher and the promo-field
 * visibility. A purchase can succeed and open the plan landing page in a web view. It can come
 * back pending with checkout and response URLs, which are passed to authenticatePayment. Or it can
 * fail and show an alert. Meanwhile the host TreatsPaymentsActivity shows the loader overlay.
 * Login, support and generic tracking hooks do nothing here.
 */
package com.library.zomato.ordering.treats;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.FormBody;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.webview.TreatsWebViewObservableActivity;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.paymentdetails.BasePaymentsFragment;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TreatsPaymentsFragment extends BasePaymentsFragment {

    /**
     * These argument keys double as form field names in calculateCart. makePayment writes the same
     * names as literals.
     */
    public static String PLAN_ID = "plan_id";
    public static String DURATION_ID = "duration_id";

    private int planId;
    private int durationId;
    /**
     * Cap on retries when a cart calculation yields no usable result.
     */
    private static final int CALCULATE_CART_MAX_WAIT_LIMIT = 3;
    /**
     * Number of cart retries made so far. It is reset to 0 on a successful result.
     */
    private int count = 0;
    /**
     * Landing page URL taken from a pending or successful purchase response and read by openPlan.
     */
    private String mLandingPage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        // These fields and the ids below are set before super.onActivityCreated runs, so they are
        // already in place for the base class.
        mActivity = getActivity();
        mBundle = getArguments();
        mGetView = getView();

        if (mBundle != null) {

            // A missing key leaves the id at 0, which is then sent as "0".
            if (mBundle.containsKey(PLAN_ID))
                planId = mBundle.getInt(PLAN_ID);

            if (mBundle.containsKey(DURATION_ID))
                durationId = mBundle.getInt(DURATION_ID);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setServiceType() {

        // Treats purchases always use the DELIVERY service type.
        ServiceTypeManager.getInstance().setServiceType("DELIVERY");
    }

    @Override
    protected boolean isUserLoggedIn() {
        return ZUtil.isUserLoggedIn(mActivity);
    }

    @Override
    protected void initiateLogin() {
        // no login from here
    }

    @Override
    protected void calculateCart(final FormBody.Builder formBuilder) {

        // Concatenating with an empty string turns the int into form text, for example 12 becomes
        // "12".
        formBuilder.add(PLAN_ID, planId + "");
        formBuilder.add(DURATION_ID, durationId + "");

        TreatsPlanInfoAsync treatsPlanInforAsync = new TreatsPlanInfoAsync() {

            @Override
            void onStart() {
                onCalculateCartStart();
            }

            @Override
            void onFinish(TreatsPlanInfo planInfo) {

                // planInfo is null when the background request or parsing threw. A result is
                // applied only while the fragment is alive and attached.
                if (!destroyed && isAdded() && planInfo != null) {

                    updatePaymentMethodsFromResponse(planInfo.getPaymentMethodsCollection());
                    // Any positive flag hides the promo field; 0 or a negative value keeps it.
                    shouldHidePromoField = (planInfo.getShouldHidePromoField() > 0);
                    count = 0;

                    // Bill lines come from getPlanBillSummary, which holds only what
                    // populateBillItems unwrapped, not the raw plan_bill_summary containers.
                    populateBillInfo(planInfo.getPlanBillSummary());

                    // A null voucher keeps whatever voucher the base class already holds.
                    if (planInfo.getVoucher() != null)
                        voucher = planInfo.getVoucher();

                    onCalculateCartSuccess();

                    // Code 1 with a non-blank message shows that message as an alert after the
                    // cart has been applied.
                    if (planInfo.getCode() == 1 && !StringUtils.isBlank(planInfo.getMessage())) {
                        showAlert(planInfo.getMessage());
                    }

                } else if (count < CALCULATE_CART_MAX_WAIT_LIMIT) {
                    // The same branch runs when the fragment is destroyed or detached. count goes
                    // 0, 1, 2, 3, so at most three retries follow the first request before the
                    // fragment gives up silently.
                    calculateCart(formBuilder);
                    count++;
                }
            }
        };
        treatsPlanInforAsync.calculateCartAsync(mActivity, formBuilder);
    }

    /**
     * Replaces the bill list with a fresh BillInfo for each OrderItem, copying name, type, display
     * cost and total cost. An empty input gives an empty bill.
     */
    private void populateBillInfo(ArrayList<OrderItem> billItems) {

        billInfoList = new ArrayList<>();

        for (int i=0 ; i<billItems.size() ; i++) {

            BillInfo billInfo = new BillInfo();
            OrderItem billItem = billItems.get(i);

            billInfo.setItemName(billItem.getItem_name());
            billInfo.setType(billItem.getType());
            billInfo.setDisplayCost(billItem.getDisplay_cost());
            billInfo.setTotalCost(billItem.getTotal_cost());

            billInfoList.add(billInfo);
        }
    }

    @Override
    protected void jEventTracking(String category, String label, String d) {
        // no tracking
    }

    @Override
    protected void gaTracking(String payAndConfirmOrder, String orderDeliveryType, String orderString) {
        // no tracking
    }

    private void sentToJumbo(String pieceBreakUp, String promoString) {
    }

    @Override
    protected void makePayment(final Bundle options, final FormBody.Builder formBuilder) {

        // The same names as the PLAN_ID and DURATION_ID constants.
        formBuilder.add("plan_id", planId + "");
        formBuilder.add("duration_id", durationId + "");

        TreatsPurchaseAsync purchaseAsync = new TreatsPurchaseAsync() {

            @Override
            void onStart() {

                // Every purchase callback does nothing once the fragment is detached or the
                // activity is finishing.
                if (!isAdded() || DeviceUtils.isActivityFinishing(mActivity))
                    return;

                showProgress(true);
            }

            @Override
            void onFinish(TreatsPurchaseResponse purchaseResponse) {

                if (!isAdded() || DeviceUtils.isActivityFinishing(mActivity))
                    return;

                boolean failed = false;
                String errorMessage = "";

                // failed is preset to true. It is cleared only when both URLs are non-blank and
                // authenticatePayment is called; otherwise the loader is closed below.
                if ("pending".equalsIgnoreCase(purchaseResponse.getStatus())) {

                    String trackId = purchaseResponse.getTrackID();
                    String checkoutUrl = purchaseResponse.getCheckoutURL();
                    String responseUrl = purchaseResponse.getResponseURL();

                    failed = true;

                    if (!StringUtils.isBlank(checkoutUrl) && !StringUtils.isBlank(responseUrl)) {

                        mLandingPage = purchaseResponse.getLandingPage();

                        Bundle data = new Bundle();
                        data.putString("track_id", trackId);
                        data.putString("checkout_url", checkoutUrl);
                        data.putString("response_url", responseUrl);

                        // The web view title depends on the payment type. Any other type leaves
                        // the title unset.
                        if (paymentType == PaymentType.CARD.getValue()) {
                            data.putString("title", mActivity.getResources().getString(R.string.payment_card_verification));
                        } else if (paymentType == PaymentType.NETBANKING.getValue()) {
                            data.putString("title", mActivity.getResources().getString(R.string.netbanking));
                        } else if (paymentType == PaymentType.THIRD_PARTY_WALLET.getValue()) {
                            // An absent wallet, or one without a name, gives an empty name in the
                            // title.
                            String thirdPartyWalletName = (mThirdPartyWallet != null && mThirdPartyWallet.getWalletName() != null) ? mThirdPartyWallet.getWalletName() : "";
                            data.putString("title", mActivity.getResources().getString(R.string.payment_wallet_payment, thirdPartyWalletName));
                        }

                        authenticatePayment(data);
                        failed = false;
                    }

                } else if ("failed".equalsIgnoreCase(purchaseResponse.getStatus())
                        || "failure".equalsIgnoreCase(purchaseResponse.getStatus())) {

                    // The server's message is preferred; a blank one falls back to the generic
                    // error text.
                    String genericMessage = ResourceUtils.getString(R.string.err_occurred);
                    errorMessage = !StringUtils.isBlank(purchaseResponse.getMessage()) ? purchaseResponse.getMessage() : genericMessage;
                    failed = true;

                    purchaseFailed();
                    showAlert(errorMessage);

                } else if ("success".equalsIgnoreCase(purchaseResponse.getStatus())) {

                    // The landing page is stored before openPlan reads it. failed stays false, so
                    // the loader is not closed here.
                    mLandingPage = purchaseResponse.getLandingPage();
                    openPlan();
                    trackTreatsSubscriptionPurchasedEvent();
                    failed = false;
                } else {
                    // An unrecognised status closes the loader without showing an alert.
                    failed = true;
                }

                if (failed) {
                    showProgress(false);
                }
            }

            @Override
            void onError() {

                if (!isAdded() || DeviceUtils.isActivityFinishing(mActivity))
                    return;

                // A request error closes the loader without showing an alert.
                showProgress(false);

            }
        };
        purchaseAsync.makeOrder(mActivity, formBuilder);
    }

    private void trackTreatsSubscriptionPurchasedEvent() {

        // The coupon is reported only when credits exist with a positive amount and a non-blank
        // code; otherwise it is an empty string.
        String couponCode = "";
        if (zCredits != null && zCredits.getAmount() > 0 && !StringUtils.isBlank(zCredits.getCode()))
            couponCode = zCredits.getCode();

        AnalyticsTracker.track(AnalyticsEventBuilder.create()
                .setEventName("O2TreatsPlanPurchased")
                .setPaymentMethod(getPaymentMethodType())
                .setCouponCode(couponCode)
                .setAmount(String.valueOf(mTotalAmount))
                .build());

    }

    @Override
    protected void removeZomatoSupport() {
    }

    @Override
    protected void zomatoSupport() {

    }

    /**
     * Showing adds the loader overlay through the host activity. Hiding removes it and also hides
     * this fragment's own progress container. The cast requires TreatsPaymentsActivity as the
     * host.
     */
    private void showProgress(boolean show) {

        if (!DeviceUtils.isActivityFinishing(mActivity)) {

            if (show) {
                ((TreatsPaymentsActivity) mActivity).openOrderLoaderFragment(new Bundle());
            }
            else {
                ((TreatsPaymentsActivity) mActivity).closeOrderLoaderFragment();
                showProgressLoader(false);
            }
        }
    }

    private void showProgressLoader(boolean show) {

        // Alpha is reset to fully opaque each time, before visibility is toggled.
        mGetView.findViewById(R.id.payment_detail_progress_container).setAlpha(1.0f);
        mGetView.findViewById(R.id.payment_detail_progress_container).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void purchaseFailed() {
    }

    private void openPlan() {

        // A blank landing page means nothing is opened after success.
        if (!StringUtils.isBlank(mLandingPage)) {

            Intent webView = new Intent(mActivity, TreatsWebViewObservableActivity.class);
            webView.putExtra("url", mLandingPage);
            // Marks the web view as opened after a successful treats purchase.
            webView.putExtra(TreatsPaymentsActivity.TREATS_PURCHASE_SUCCESS, true);
            webView.putExtra("title", ResourceUtils.getString(R.string.zomato_treats));
            mActivity.startActivity(webView);
        }
    }

    @Override
    protected double getTotalAmount() {
        return this.mTotalAmount;
    }

    @Override
    protected String getCODSubtextString() {
        return "";
    }

    @Override
    protected String getTransactionString() {
        // Returns an empty string while the fragment is detached or the activity is finishing.
        return (isAdded() && !DeviceUtils.isActivityFinishing(mActivity))
                ? ResourceUtils.getString(R.string.treats_complete_purchase) : "";
    }

    @Override
    protected void paymentSuccessful() {
        openPlan();
    }

    @Override
    protected void paymentFailed() {
        purchaseFailed();
        showProgress(false);
    }

    @Override
    protected boolean onBackPressedKey() {
        return false;
    }

    @Override
    protected HashMap<String, Object> fetchDiscountDataForCleverTap() {
        return null;
    }

}
