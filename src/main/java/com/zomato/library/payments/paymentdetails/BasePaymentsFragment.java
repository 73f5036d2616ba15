/*
 * Drives one payment screen from setup to result. onActivityCreated restores the chosen method and
 * promo, wires the pay, promo and method-selection listeners, draws the offered methods as radio
 * buttons and asks the subclass for the cart. onCalculateCartStart and onCalculateCartSuccess are
 * not called here; they toggle the progress view and redraw the bill, promo field and button text
 * from fields the subclass has filled. Checking a radio button sets selectedPaymentMethodType and
 * paymentType, which pay turns into a form for makePayment. Callbacks that can arrive late check
 * destroyed and isAdded before touching views.
 */
package com.zomato.library.payments.paymentdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zomato.library.payments.PaymentsResources;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.vouchers.Voucher;
import com.zomato.library.payments.wallets.WalletBalance;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import paymentgateway.PaymentGateway;

/**
 * The payment details screen that every purchase flow builds on (orders, treats plans, the
 * membership): it shows the bill, a promo field and the payment methods the server offers, and a
 * button that pays with the chosen method. Subclasses fetch the cart (calculateCart) and send the
 * payment (makePayment) to their own endpoints; a payment that the server leaves pending is
 * handed to the payment gateway (authenticatePayment), whose answer ends in paymentSuccessful or
 * paymentFailed.
 */
public abstract class BasePaymentsFragment extends ZomatoFragment {

    /** The kind of payment chosen; its value is what the subclasses compare paymentType with. */
    public enum PaymentType {
        CASH(0, "cash"),
        CARD(1, "card"),
        NETBANKING(2, "netbanking"),
        WALLET(3, "wallet"),
        THIRD_PARTY_WALLET(4, "third_party_wallet");

        /**
         * The int value is what the paymentType field stores and what pay and
         * updatePlaceOrderSubtext compare it with, so CASH is 0 and THIRD_PARTY_WALLET is 4.
         */
        private final int value;
        private final String type;

        PaymentType(int value, String type) {
            this.value = value;
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches case-insensitively, so "Card" gives CARD; an unknown or null type such as "gift"
         * falls back to CASH, which is why callers compare the string again before treating a
         * result as real cash.
         */
        static PaymentType fromType(String type) {
            for (PaymentType paymentType : values()) {
                if (paymentType.type.equalsIgnoreCase(type)) {
                    return paymentType;
                }
            }
            return CASH;
        }
    }

    protected Activity mActivity;
    protected Bundle mBundle;
    protected View mGetView;
    protected SharedPreferences prefs;
    /**
     * Set in onDestroy; every callback here that may run after a network reply returns early once
     * this is true.
     */
    protected boolean destroyed = false;

    protected Restaurant2 mRestaurant;
    protected String currency = "";
    protected boolean isCurrencySuffix = false;

    /** The cart's state from the last calculation: its status, code and message. */
    protected String status = "";
    protected int code = 0;
    protected String message = "";

    protected ArrayList<BillInfo> billInfoList = new ArrayList<>();
    /**
     * mTotalAmount is refreshed from getTotalAmount after each cart calculation and sent as the
     * pay tracking label; mBillAmount ends up as the amount of the last subtotal or subtotal2 row
     * drawn by showBill.
     */
    protected double mTotalAmount = 0;
    protected double mBillAmount = 0;

    protected Voucher voucher;
    protected String mPromoCodeEntered = "";
    /**
     * isPromoApplied only decides whether newFormBuilder sends mPromoCodeEntered; both are set by
     * applyPromo and restored after a rebuild.
     */
    protected boolean isPromoApplied = false;
    protected boolean shouldHidePromoField = false;
    protected boolean enablePromosForCOD = false;

    protected PaymentMethodsHelper mPaymentMethodsCollection;
    /**
     * Value of the selected PaymentType, or -1 before any selection or when the selected method's
     * type is not one of the five known strings.
     */
    protected int paymentType = -1;
    /**
     * These flags are cleared and set again every time updatePaymentMethodCollection rebuilds the
     * method list.
     */
    protected boolean codEnabled = false;
    protected boolean cardEnabled = false;
    protected boolean netbankingEnabled = false;
    protected boolean thirdPartyWalletEnabled = false;
    protected WalletBalance zCredits;
    /**
     * First bank of the offered netbanking method and first wallet of the offered third-party
     * wallet method; pay sends their ids. mThirdPartyWallet holds the preselected wallet only
     * while a third-party wallet method is checked, and is null otherwise.
     */
    protected PaymentMethodsHelper.Bank mPreSelectedBank;
    protected PaymentMethodsHelper.Wallet mPreSelectedWallet;
    protected PaymentMethodsHelper.Wallet mThirdPartyWallet;

    /**
     * Raw type string of the checked radio button; empty means nothing is selected, and pay then
     * does nothing.
     */
    private String selectedPaymentMethodType = "";

    protected abstract void setServiceType();

    protected abstract boolean isUserLoggedIn();

    protected abstract void initiateLogin();

    /**
     * Receives a fresh form that already carries voucher_code when a promo is applied.
     */
    protected abstract void calculateCart(FormBody.Builder formBuilder);

    /**
     * Gets a bundle with payment_method_type and payment_type, and a form with the voucher, the
     * method type and, where they apply, bank_id or wallet_id.
     */
    protected abstract void makePayment(Bundle paramsBundle, FormBody.Builder formBuilder);

    protected abstract double getTotalAmount();

    protected abstract String getCODSubtextString();

    protected abstract String getTransactionString();

    protected abstract void paymentSuccessful();

    protected abstract void paymentFailed();

    protected abstract void zomatoSupport();

    protected abstract void removeZomatoSupport();

    protected abstract void gaTracking(String category, String action, String label);

    protected abstract void jEventTracking(String eventName, String action, String description);

    protected abstract HashMap<String, Object> fetchDiscountDataForCleverTap();

    protected abstract boolean onBackPressedKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(PaymentsResources.PaymentsLayouts.zpayments_payment_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity and arguments are taken only when still null, so a subclass may assign them
        // before this runs.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mBundle == null) {
            mBundle = getArguments();
        }
        mGetView = getView();
        // Needs mActivity set just above; a fragment not yet attached would fail here.
        prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        if (mBundle != null) {
            currency = mBundle.getString("currency", currency);
            isCurrencySuffix = mBundle.getBoolean("isCurrencySuffix", isCurrencySuffix);
            enablePromosForCOD = mBundle.getBoolean("enablePromosForCOD", false);
            // A collection passed in the arguments wins; only without one does the statically
            // saved collection fill in, and that may still be null, which
            // updatePaymentMethodCollection handles by showing no methods.
            if (mPaymentMethodsCollection == null && mBundle.getSerializable("paymentMethodsCollection") != null) {
                mPaymentMethodsCollection = (PaymentMethodsHelper) mBundle.getSerializable("paymentMethodsCollection");
            }
        }
        if (mPaymentMethodsCollection == null) {
            mPaymentMethodsCollection = PaymentMethodsHelper.getSavedPaymentMethodsCollection();
        }
        // rebuilt (the window resized, the phone turned): the method the user chose and the promo code applied
        if (savedInstanceState != null) {
            selectedPaymentMethodType = savedInstanceState.getString("payment_method_type", "");
            mPromoCodeEntered = savedInstanceState.getString("promo_code", "");
            isPromoApplied = savedInstanceState.getBoolean("promo_applied", false);
        }

        setServiceType();

        ((TextView) mGetView.findViewById(PaymentsResources.PaymentsIds.place_order_button)).setText(getTransactionString());
        mGetView.findViewById(PaymentsResources.PaymentsIds.place_order_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        mGetView.findViewById(PaymentsResources.PaymentsIds.apply_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPromo();
            }
        });
        ((RadioGroup) mGetView.findViewById(PaymentsResources.PaymentsIds.payment_methods_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button carries its method's type string as tag; a cleared selection
                // gives a null view and is ignored.
                View checked = group.findViewById(checkedId);
                if (checked != null && checked.getTag() instanceof String) {
                    selectPaymentMethod((String) checked.getTag());
                }
            }
        });
        removeZomatoSupport();
        // The checked-change listener is set above so that the default check made while building
        // the buttons runs selectPaymentMethod and sets paymentType; the restored
        // selectedPaymentMethodType lets that check land on the previous choice.
        updatePaymentMethodCollection();
        // First cart request, with the restored promo code if one was applied.
        calculateCart(newFormBuilder());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys that onActivityCreated reads back after a rebuild.
        outState.putString("payment_method_type", selectedPaymentMethodType);
        outState.putString("promo_code", mPromoCodeEntered);
        outState.putBoolean("promo_applied", isPromoApplied);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Reports that this screen handles no returned result.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return onBackPressedKey();
    }

    /** A form for a cart request, carrying the applied promo code if there is one. */
    private FormBody.Builder newFormBuilder() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // An applied "SAVE10" adds voucher_code=SAVE10; with no applied code the form starts
        // empty, and each call returns a new builder so fields never carry over between requests.
        if (isPromoApplied && !StringUtils.isBlank(mPromoCodeEntered)) {
            formBuilder.add("voucher_code", mPromoCodeEntered);
        }
        return formBuilder;
    }

    private void applyPromo() {
        // Surrounding spaces are dropped, so "  SAVE10 " is sent as "SAVE10".
        String promoCode = ((EditText) mGetView.findViewById(PaymentsResources.PaymentsIds.promo_text)).getText().toString().trim();
        // A blank field leaves any previously applied code in place.
        if (StringUtils.isBlank(promoCode)) {
            return;
        }
        mPromoCodeEntered = promoCode;
        // Must be set before newFormBuilder runs, or the new code would not be sent.
        isPromoApplied = true;
        jEventTracking("O2PromoApplyTapped", promoCode, "");
        calculateCart(newFormBuilder());
    }

    protected void onCalculateCartStart() {
        if (destroyed || !isAdded()) {
            return;
        }
        // Alpha is put back to fully opaque as well as made visible, so the container shows even
        // if its alpha was lowered.
        mGetView.findViewById(PaymentsResources.PaymentsIds.payment_detail_progress_container).setAlpha(1f);
        mGetView.findViewById(PaymentsResources.PaymentsIds.payment_detail_progress_container).setVisibility(View.VISIBLE);
    }

    protected void onCalculateCartSuccess() {
        if (destroyed || !isAdded()) {
            return;
        }
        mGetView.findViewById(PaymentsResources.PaymentsIds.payment_detail_progress_container).setVisibility(View.GONE);
        // The total is read before the bill and button are redrawn, so the button text and the pay
        // tracking label use the new amounts.
        mTotalAmount = getTotalAmount();
        showBill();

        mGetView.findViewById(PaymentsResources.PaymentsIds.promo_container).setVisibility(shouldHidePromoField ? View.GONE : View.VISIBLE);
        // Shows the code the server accepted, replacing what the user typed.
        if (voucher != null && !StringUtils.isBlank(voucher.getVoucherCode())) {
            ((EditText) mGetView.findViewById(PaymentsResources.PaymentsIds.promo_text)).setText(voucher.getVoucherCode());
        }
        ((TextView) mGetView.findViewById(PaymentsResources.PaymentsIds.place_order_button)).setText(getTransactionString());
        updatePlaceOrderSubtext();
    }

    /** One row per bill line, in the order the subclass filled billInfoList; dishes get no row, as in the cart's bill. */
    private void showBill() {
        ViewGroup billContainer = (ViewGroup) mGetView.findViewById(PaymentsResources.PaymentsIds.extra_costs_container);
        billContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (BillInfo billInfo : billInfoList) {
            // Later subtotal rows overwrite earlier ones: subtotal 200 then subtotal2 180 leaves
            // mBillAmount at 180. Dish rows are skipped after this check and add no row.
            if ("subtotal".equalsIgnoreCase(billInfo.getType()) || "subtotal2".equalsIgnoreCase(billInfo.getType())) {
                mBillAmount = billInfo.getAmount();
            }
            if ("dish".equalsIgnoreCase(billInfo.getType()) || "bogo_dish".equalsIgnoreCase(billInfo.getType())) {
                continue;
            }
            View row = inflater.inflate(PaymentsResources.PaymentsLayouts.zpayments_cost_snippet, billContainer, false);
            ((TextView) row.findViewById(PaymentsResources.PaymentsIds.cost_text)).setText(billInfo.getTitle());
            ((TextView) row.findViewById(PaymentsResources.PaymentsIds.cost)).setText(billInfo.getFormattedAmount());
            billContainer.addView(row);
        }
    }

    /** Shows the payment methods the collection offers, keeping the choice made if still offered. */
    protected void updatePaymentMethodCollection() {
        if (mGetView == null) {
            return;
        }
        RadioGroup group = (RadioGroup) mGetView.findViewById(PaymentsResources.PaymentsIds.payment_methods_group);
        group.removeAllViews();
        // Cleared before the null check, so a missing collection leaves every method disabled and
        // the group empty.
        codEnabled = cardEnabled = netbankingEnabled = thirdPartyWalletEnabled = false;
        if (mPaymentMethodsCollection == null || mPaymentMethodsCollection.getPaymentMethods() == null) {
            return;
        }
        zCredits = mPaymentMethodsCollection.getWallet();
        // Ids of the first button added and of the button matching the previous choice; NO_ID
        // means not found yet.
        int first = View.NO_ID;
        int chosen = View.NO_ID;
        for (PaymentMethodsHelper.PaymentMethod method : mPaymentMethodsCollection.getPaymentMethods()) {
            PaymentType type = PaymentType.fromType(method.getType());
            // Because fromType maps unknown types to CASH, the string is compared again: a "gift"
            // method falls into CASH but does not enable cash on delivery. A "wallet" method sets
            // no flag here.
            if (type == PaymentType.CASH && type.type.equalsIgnoreCase(method.getType())) {
                codEnabled = true;
            } else if (type == PaymentType.CARD) {
                cardEnabled = true;
            } else if (type == PaymentType.NETBANKING) {
                netbankingEnabled = true;
                if (method.getBanks() != null && !method.getBanks().isEmpty()) {
                    mPreSelectedBank = method.getBanks().get(0);
                }
            } else if (type == PaymentType.THIRD_PARTY_WALLET) {
                thirdPartyWalletEnabled = true;
                if (method.getWallets() != null && !method.getWallets().isEmpty()) {
                    mPreSelectedWallet = method.getWallets().get(0);
                }
            }
            // Every offered method gets a button, recognized or not, with a generated id and its
            // type string as tag for the checked-change listener.
            RadioButton button = new RadioButton(mActivity);
            button.setId(View.generateViewId());
            button.setText(method.getName());
            button.setTag(method.getType());
            group.addView(button);
            if (first == View.NO_ID) {
                first = button.getId();
            }
            // Case-insensitive, so a saved "CARD" still finds a "card" method.
            if (chosen == View.NO_ID && method.getType().equalsIgnoreCase(selectedPaymentMethodType)) {
                chosen = button.getId();
            }
        }
        // the method chosen before if it is still offered, otherwise the first one offered
        if (chosen != View.NO_ID || first != View.NO_ID) {
            group.check(chosen != View.NO_ID ? chosen : first);
        }
    }

    protected void updatePaymentMethodsFromResponse(PaymentMethodsHelper paymentMethodsCollection) {
        // A null or empty response keeps the current methods on screen.
        if (paymentMethodsCollection != null && paymentMethodsCollection.getPaymentMethods() != null
                && !paymentMethodsCollection.getPaymentMethods().isEmpty()) {
            mPaymentMethodsCollection = paymentMethodsCollection;
            // Saved statically, so a payment screen opened later without a collection can reuse
            // it.
            PaymentMethodsHelper.savePaymentMethodsCollection(paymentMethodsCollection);
            updatePaymentMethodCollection();
        }
    }

    /**
     * Shows the wallet state again; with reload the cart, and so the wallets and credits, are
     * fetched anew from the server.
     */
    protected void refreshWallets(boolean reload) {
        if (reload) {
            calculateCart(newFormBuilder());
        } else {
            updatePaymentMethodCollection();
        }
    }

    private void selectPaymentMethod(String type) {
        selectedPaymentMethodType = type;
        PaymentType chosen = PaymentType.fromType(type);
        // "card" gives 1; "gift" maps to CASH in fromType, but "cash" does not equal "gift", so
        // paymentType becomes -1.
        paymentType = chosen.type.equalsIgnoreCase(type) ? chosen.getValue() : -1;
        mThirdPartyWallet = chosen == PaymentType.THIRD_PARTY_WALLET ? mPreSelectedWallet : null;
        updatePlaceOrderSubtext();
    }

    private void updatePlaceOrderSubtext() {
        TextView subtext = (TextView) mGetView.findViewById(PaymentsResources.PaymentsIds.place_order_subtext);
        // Only cash on delivery gets a subtext; a blank string from the subclass hides the view.
        String text = paymentType == PaymentType.CASH.getValue() ? getCODSubtextString() : "";
        subtext.setText(text);
        subtext.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    /** The type of the chosen payment method ("cash", "card", ...), empty while none is chosen. */
    protected String getPaymentMethodType() {
        return selectedPaymentMethodType;
    }

    private void pay() {
        // A logged-out user is sent to log in and the chosen method stays selected for the next
        // tap.
        if (!isUserLoggedIn()) {
            initiateLogin();
            return;
        }
        if (StringUtils.isBlank(selectedPaymentMethodType)) {
            return;
        }
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("payment_method_type", selectedPaymentMethodType);
        paramsBundle.putInt("payment_type", paymentType);

        FormBody.Builder formBuilder = newFormBuilder();
        formBuilder.add("payment_method_type", selectedPaymentMethodType);
        // bank_id goes only with netbanking and a known bank, wallet_id only with a third-party
        // wallet and a preselected wallet; other methods send neither.
        if (paymentType == PaymentType.NETBANKING.getValue() && mPreSelectedBank != null) {
            formBuilder.add("bank_id", String.valueOf(mPreSelectedBank.getBankId()));
        } else if (paymentType == PaymentType.THIRD_PARTY_WALLET.getValue() && mThirdPartyWallet != null) {
            formBuilder.add("wallet_id", String.valueOf(mThirdPartyWallet.getWalletId()));
        }
        // The total goes as text, for example 450.0 becomes "450.0".
        gaTracking("PayAndConfirmOrder", selectedPaymentMethodType, String.valueOf(mTotalAmount));
        makePayment(paramsBundle, formBuilder);
    }

    /**
     * Hands a pending payment to the payment gateway (bundle: track_id, checkout_url,
     * response_url, title) and ends the flow with its answer.
     */
    protected void authenticatePayment(Bundle bundle) {
        // Keys missing from the bundle are passed as null.
        PaymentGateway.authenticate(bundle.getString("track_id"), bundle.getString("checkout_url"),
                bundle.getString("response_url"), new PaymentGateway.Callback() {
                    @Override
                    public void onResult(String trackId, boolean paid) {
                        // The gateway may answer after the screen is gone; nothing runs then.
                        if (destroyed || !isAdded()) {
                            return;
                        }
                        jEventTracking(paid ? "O2PaymentSuccessful" : "O2PaymentFailed", selectedPaymentMethodType, "");
                        if (paid) {
                            paymentSuccessful();
                        } else {
                            paymentFailed();
                            // After a failure the subclass's support hook runs, after
                            // paymentFailed.
                            zomatoSupport();
                        }
                    }
                });
    }

    protected void showAlert(String alertMessage) {
        // Blank messages show no dialog; the dialog's OK button only closes it.
        if (destroyed || !isAdded() || StringUtils.isBlank(alertMessage)) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(alertMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
