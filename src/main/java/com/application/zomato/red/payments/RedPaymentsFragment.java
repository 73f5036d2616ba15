/*
 * Red plan checkout screen built on the shared payments fragment. It reads the plan and buyer
 * details from its arguments and prices the cart through CalculateCartTask, turning the cart lines
 * into billInfoList and the promo into voucher. It then submits the purchase through PurchaseTask
 * and routes on the returned status. A pending status hands off to payment authentication, a
 * failure shows an alert, and success opens the web view at redirectUrl, the state shared between
 * the purchase reply and that final screen. Support chat opens after ChatConfigLoader reports back
 * through the ChatConfigCallback methods.
 */
package com.application.zomato.red.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.red.RedFragmentContainerActivity;
import com.application.zomato.red.ZRedWebView;
import com.application.zomato.red.model.CartItem;
import com.application.zomato.red.model.RedResponse;
import com.application.zomato.red.model.RedCartResponse;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.tracking.EventTracker;
import com.freshdesk.hotline.Hotline;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.library.payments.common.ServiceTypeManager;
import com.zomato.library.payments.paymentdetails.BasePaymentsFragment;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;

import java.util.ArrayList;
import java.util.HashMap;

public class RedPaymentsFragment extends BasePaymentsFragment implements ChatConfigCallback {

    private int planId;
    private double amount;
    private String userName, email, vatNumber;
    /**
     * Counts consecutive failed cart calculations; reset to 0 on a usable response and capped at
     * three retries.
     */
    private int retryCount = 0;
    private String triggerIdentifier = "";
    /**
     * Set from a purchase reply in onPurchaseReady and read by openPurchaseSuccess.
     */
    private String redirectUrl;
    /**
     * True while ChatConfigLoader is fetching chat config, set and cleared by onAPICallStarted and
     * onAPICallFinished; openSupportChat ignores taps meanwhile.
     */
    protected boolean apiCallInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mActivity = getActivity();
        mBundle = getArguments();
        mGetView = getView();
        // Each key is optional. A missing one leaves its field at the default: 0 for plan id and
        // amount, an empty trigger identifier and null strings.
        if (mBundle != null) {
            if (mBundle.containsKey("plan_id")) {
                planId = mBundle.getInt("plan_id");
            }

            if (mBundle.containsKey("plan_amount")) {
                amount = mBundle.getDouble("plan_amount");
            }

            if (mBundle.containsKey("trigger_identifier")) {
                triggerIdentifier = mBundle.getString("trigger_identifier");
            }

            if (mBundle.containsKey("name")) {
                userName = mBundle.getString("name");
            }

            if (mBundle.containsKey("email")) {
                email = mBundle.getString("email");
            }

            if (mBundle.containsKey("vat_number")) {
                vatNumber = mBundle.getString("vat_number");
            }
        }

        // The fields are filled before super.onActivityCreated, so any cart calculation or payment
        // started during it already sees them.
        super.onActivityCreated(savedInstanceState);
        setupSupportView();
    }

    void setupSupportView() {
        View moreSupportHeader = mGetView.findViewById(R.id.more_support_header);
        View moreSupportContainer = mGetView.findViewById(R.id.more_support_container);
        TextView moreSupportText = (TextView) mGetView.findViewById(R.id.more_support_text);
        moreSupportText.setText(ResourceUtils.getString(R.string.red_chat_with_us));

        moreSupportHeader.setVisibility(View.VISIBLE);
        moreSupportContainer.setVisibility(View.VISIBLE);
        moreSupportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupportChat();
            }
        });
    }

    void openSupportChat() {
        if (!apiCallInProgress) {
            try {
                // Errors from starting the fetch are printed and the tap is dropped.
                ChatConfigLoader.fetchChatConfig(getActivity(), this, ChatType.RED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setServiceType() {
        ServiceTypeManager.getInstance().setServiceType("RED");
    }

    @Override
    protected boolean isUserLoggedIn() {
        return AppUtils.hasAccessToken();
    }

    @Override
    protected void calculateCart(FormBody.Builder builder) {
        // Both values are sent as text; the double is concatenated, so an amount of 499 is sent as
        // "499.0".
        builder.add("plan_id", "" + planId);
        builder.add("amount", "" + amount);

        CalculateCartTask calculateCartTask = new CalculateCartTask() {
            @Override
            void onCartStart() {
                onCalculateCartStart();
            }

            @Override
            void onCartCalculated(RedCartResponse response) {
                // A fragment that is gone, or a null reply, counts as a failure, and the same
                // builder is reused for another calculation while retryCount is below 3. With
                // counts 0, 1 and 2, three more attempts run, and the fourth failure ends silently
                // without onCalculateCartSuccess.
                if (destroyed || !isAdded() || response == null) {
                    // Retry the cart calculation up to three times
                    if (retryCount < 3) {
                        calculateCart(builder);
                        retryCount++;
                    }
                    return;
                }

                // Page-load tracking fires only for a usable reply, once per successful
                // calculation.
                trackPageLoaded();

                updatePaymentMethodsFromResponse(response.getPaymentMethods());

                retryCount = 0;

                ArrayList<CartItem> list = response.getCartItems();
                // billInfoList is rebuilt from scratch on every successful calculation, one
                // BillInfo per cart line copying title, amount, subtitle and value.
                billInfoList = new ArrayList<>();
                retryCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    BillInfo obj = new BillInfo();
                    CartItem cartObj = list.get(i);
                    obj.setTitle(cartObj.getTitle());
                    obj.setAmount(cartObj.getAmount());
                    obj.setSubtitle(cartObj.getSubtitle());
                    obj.setValue(cartObj.getValue());
                    billInfoList.add(obj);
                }

                // A reply without a promo leaves the previously held voucher in place rather than
                // clearing it.
                if (response.getPromo() != null) {
                    voucher = response.getPromo();
                }
                onCalculateCartSuccess();

                // The server message is shown only after the base class has processed the new
                // cart, and only for code 1 with a non-blank message.
                if (response.getCode() == 1 && !StringUtils.isBlank(response.getMessage()))
                    showAlert(response.getMessage());
            }
        };
        calculateCartTask.start(mActivity, builder);
    }

    private void trackPageLoaded() {
        EventTracker.trackAppEventDefault("RedPurchasePageLoaded");
        Analytics.trackEventWithPlan("RedPaymentPageLoaded", String.valueOf(planId));
    }

    @Override
    protected void gaTracking(String action, String label, String category) {}

    @Override
    protected void jEventTracking(String action, String label, String category) {}

    /**
     * Every button tap event is reported against the red_payments_page screen with the trigger
     * identifier from the arguments, empty when none was passed.
     */
    private void trackButtonTap(String action, String label) {
        AnalyticsTracker.track(action, "red_payments_page", triggerIdentifier, "", label);
    }
    @Override
    protected void makePayment(Bundle bundle, FormBody.Builder builder) {
        trackButtonTap("tapped_purchase_button", "button_tap");
        EventTracker.trackAppEventDefault("RedPaymentTapped");

        builder.add("plan_id", "" + planId);
        builder.add("amount", "" + amount);

        // Buyer name, email and VAT number are sent only when non-blank, so a missing argument
        // leaves the parameter out entirely.
        if (!StringUtils.isBlank(userName)) {
            builder.add("name", userName);
        }

        if (!StringUtils.isBlank(email)) {
            builder.add("email", email);
        }

        if (!StringUtils.isBlank(vatNumber)) {
            builder.add("vat_number", vatNumber);
        }

        // city_id is added only when ServiceTypeManager reports at least one service.
        if (ServiceTypeManager.getInstance() != null && ServiceTypeManager.getInstance().getServiceCount() > 0) {
            builder.add("city_id", String.valueOf(ZomatoApp.getInstance().cityId));
        }

        PurchaseTask purchaseTask = new PurchaseTask() {
            @Override
            void onPurchaseStart() {
                // Each purchase callback does nothing when the fragment is detached or the device
                // is offline, so the loader is left as it was.
                if (!isAdded() || DeviceUtils.isNetworkUnavailable(mActivity)) {
                    return;
                }
                setPaymentScreen(true);
            }

            @Override
            void onPurchaseReady(RedResponse response) {
                if (!isAdded() || DeviceUtils.isNetworkUnavailable(mActivity)) {
                    return;
                }

                boolean openingPaymentUrl = false;

                // A pending reply proceeds to authentication only when both the checkout and
                // response URLs are present. A pending reply missing either one falls through and
                // hides the loader, like an unknown status.
                if ("pending".equalsIgnoreCase(response.getStatus())) {
                    if (!StringUtils.isBlank(response.getCheckoutUrl()) && !StringUtils.isBlank(response.getResponseUrl())) {
                        // The redirect URL is kept now so that a later paymentSuccessful call can
                        // open it.
                        redirectUrl = response.getRedirectUrl();

                        Bundle bundle = new Bundle();
                        bundle.putString("track_id", response.getTrackId());
                        bundle.putString("checkout_url", response.getCheckoutUrl());
                        bundle.putString("response_url", response.getResponseUrl());

                        // The authentication screen title follows the chosen payment type, and any
                        // other type gets no title. For a wallet, a missing wallet or wallet name
                        // yields an empty name in the title.
                        if (paymentType == PaymentType.CARD.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.payment_card_verification));
                        } else if (paymentType == PaymentType.NETBANKING.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.netbanking));
                        } else if (paymentType == PaymentType.THIRD_PARTY_WALLET.getValue()) {
                            bundle.putString("title", mActivity.getResources().getString(R.string.payment_wallet_payment, mThirdPartyWallet != null && mThirdPartyWallet.getWalletName() != null ? mThirdPartyWallet.getWalletName() : ""));
                        }

                        authenticatePayment(bundle);

                        openingPaymentUrl = true;
                    }
                } else if ("failed".equalsIgnoreCase(response.getStatus()) || "failure".equalsIgnoreCase(response.getStatus())) {
                    String defaultMessage = ResourceUtils.getString(R.string.err_occurred);
                    String message = StringUtils.isBlank(response.getErrorMessage()) ? defaultMessage : response.getErrorMessage();

                    trackPurchaseFailure();
                    showAlert(message);
                } else if ("success".equalsIgnoreCase(response.getStatus())) {
                    trackPurchaseSuccess();
                    openingPaymentUrl = true;
                    redirectUrl = response.getRedirectUrl();
                    openPurchaseSuccess();
                }

                // The loader stays up when another screen is opening, and is hidden for failures,
                // incomplete pending replies and unrecognised statuses.
                if (!openingPaymentUrl) {
                    setPaymentScreen(false);
                }
            }

            @Override
            void onPurchaseFailed() {
                if (!isAdded() || DeviceUtils.isNetworkUnavailable(mActivity)) {
                    return;
                }
                setPaymentScreen(false);
            }
        };
        purchaseTask.start(mActivity, builder);
    }

    private void trackPurchaseSuccess() {
        Analytics.trackEventWithPlan("RedPaymentPageSuccess", String.valueOf(planId));
        EventTracker.trackAppEventDefault("RedPaymentSuccess");
    }

    private void setPaymentScreen(boolean showProgressBar) {
        // Offline, the loader is left untouched in both directions.
        if(DeviceUtils.isNetworkUnavailable(mActivity)) {
        return;
    }
        // The cast requires mActivity to be a RedFragmentContainerActivity.
        if (showProgressBar) {
            ((RedFragmentContainerActivity) mActivity).showLoader(new Bundle());
        } else {
            ((RedFragmentContainerActivity) mActivity).hideLoader();
            setProgressVisible(false);
        }
    }

    private void setProgressVisible(boolean progressVisible) {
        // Alpha is reset first so the container is fully opaque whenever it is shown.
        mGetView.findViewById(R.id.payment_detail_progress_container).setAlpha(1.0f);
        mGetView.findViewById(R.id.payment_detail_progress_container).setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    private void trackPurchaseFailure() {
        trackButtonTap("purchase_failed", "button_tap");
    }

    private void openPurchaseSuccess() {
        trackButtonTap("purchase_successful", "button_tap");
        //start success activity
        Intent intent = new Intent(mActivity, ZRedWebView.class);
        // redirectUrl is null if no purchase reply has set it yet. The activity sees the result
        // under request code 2, with purchase_success set to true.
        intent.putExtra("url", redirectUrl);
        intent.putExtra("purchase_success", true);
        intent.putExtra("title", ResourceUtils.getString(R.string.zomato_gold));
        mActivity.startActivityForResult(intent, 2);
    }

    @Override
    protected void zomatoSupport() {
        //no-op
    }

    @Override
    protected void removeZomatoSupport() {
        //No-op
    }

    @Override
    protected void initiateLogin() {
        AppUtils.openZomatoActivity(false, mActivity);
    }

    @Override
    protected double getTotalAmount() {
        return mTotalAmount;
    }

    @Override
    protected String getCODSubtextString() {
        return "";
    }

    @Override
    protected String getTransactionString() {
        // The purchase button label is empty while detached or offline.
        return (isAdded() && !DeviceUtils.isNetworkUnavailable(mActivity)) ?
                ResourceUtils.getString(R.string.purchase) : "";
    }

    @Override
    protected boolean onBackPressedKey() {
        return false;
    }

    @Override
    protected void paymentSuccessful() {
        openPurchaseSuccess();
    }

    @Override
    protected HashMap<String, Object> fetchDiscountDataForCleverTap() {
        return null;
    }

    @Override
    protected void paymentFailed() {
        // Tracks purchase_failed and hides the loader, subject to the offline check in
        // setPaymentScreen.
        trackPurchaseFailure();
        setPaymentScreen(false);
    }

    @Override
    public void onAPICallStarted(ChatType chatType) {
        apiCallInProgress = true;
    }

    @Override
    public void onAPICallFinished(ChatType chatType) {
        apiCallInProgress = false;
        // Clearing the flag first re-enables the support button even when the conversation screen
        // is skipped for being offline or detached.
        if (!DeviceUtils.isNetworkUnavailable(getActivity()) && isAdded()) {
            try {
                // Conversations are filtered by the country tags from RedSupportChat.
                Hotline.showConversations(getActivity().getApplicationContext(), RedSupportChat.getConversationOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
