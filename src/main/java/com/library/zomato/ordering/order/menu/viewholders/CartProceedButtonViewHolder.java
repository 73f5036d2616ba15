/*
 * Drives the cart's proceed or pay button and the warning line above it. bind() reloads the order,
 * menu, selected address and menu type from the activity data callbacks, then sets the warning
 * text, button background, enabled state and label. A click on the button or on the cart icon
 * container goes to the cart fragment callbacks. showLoader swaps the button row for a progress
 * bar and later swaps it back. The enabled state bind() asks for is kept in proceedBtnEnabled, so
 * hiding the loader restores that state instead of always enabling the button.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.TextViews.ZTextView;

public class CartProceedButtonViewHolder {

    private Context mContext;
    private SharedPreferences prefs;
    /**
     * getDataFromCallbacks replaces this when data callbacks are given; without them, bind reads
     * this default instance.
     */
    private Order mOrder = new Order();
    private String mType;
    private UserAddress userSelectedAddress;
    private ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;

    //layout
    public RelativeLayout mCartIconContainer;
    public ZTextView tv_minOrderWarningText;
    public LinearLayout btn_proceed;
    public ZTextView tv_proceed;
    public IconFont iconFont;
    public LinearLayout actionButtonLayout;
    public ZProgressView progressBar;
    /**
     * True from showLoader(true) until the delayed hide runnable runs; while it is true,
     * toggleProceedBtnEnabled never enables the button.
     */
    boolean showingLoader = false;
    /**
     * Last enabled state bind asked for, applied again once the loader hides.
     */
    private boolean proceedBtnEnabled = true;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates this
     * holder.
     */
    private final Handler loaderHandler = new Handler();
    /**
     * Kept so that a later showLoader(true) can cancel a hide that has not run yet.
     */
    private Runnable pendingHideLoader;

    public CartProceedButtonViewHolder(View parent, Context context, CartFragmentCallbacks callbacks,
                              DeliveryMenuActivityDataCallbacks dmaDataCallbacks) {
        mContext = context;
        mCartFragmentCallbacks = callbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        // These preferences are read in bind for the phone-verified flag and the delivery alias.
        prefs = mContext.getApplicationContext().getSharedPreferences("application_settings", 0);

        // Called before the views are looked up; bind calls it again, so the fields always hold
        // the latest callback values at bind time.
        getDataFromCallbacks();

        //layout
        mCartIconContainer = (RelativeLayout) parent.findViewById(R.id.cart_icon_container);
        tv_minOrderWarningText = (ZTextView) parent.findViewById(R.id.min_order_warning_text);
        btn_proceed = (LinearLayout) parent.findViewById(R.id.proceed_button);
        tv_proceed = (ZTextView) parent.findViewById(R.id.proceedTextView);
        iconFont = (IconFont) parent.findViewById(R.id.proceedIconView);
        actionButtonLayout = (LinearLayout) parent.findViewById(R.id.action_button_layout);
        progressBar = (ZProgressView) parent.findViewById(R.id.progressBar);

        //layout tweaks
        tv_proceed.setText(mContext.getResources().getString(R.string.proceed_for_payment));
        // Hidden, but it still gets the same click listener as the button.
        mCartIconContainer.setVisibility(View.GONE);
        btn_proceed.setOnClickListener(proceedClickListener);
        mCartIconContainer.setOnClickListener(proceedClickListener);
    }

    /**
     * Copies references from the activity callbacks. If dmaDataCallbacks is null, the fields keep
     * their earlier values. The menu may come back null, and bind checks for that.
     */
    public void getDataFromCallbacks() {
        if (dmaDataCallbacks != null) {
            mType = dmaDataCallbacks.getMenuType();
            deliveryMenuInfo = dmaDataCallbacks.getMenu();
            userSelectedAddress = dmaDataCallbacks.getUserSelectedAddress();
            mOrder = dmaDataCallbacks.getOrder();
        }
    }

    public void bind() {
        getDataFromCallbacks();
        // Stays 0.0 when there is no menu info, which only matters for the warning text.
        double minOrder = 0.0;
        if (deliveryMenuInfo != null)
            minOrder = deliveryMenuInfo.getMinOrder();

        boolean proceed = true;
        // Each bind starts enabled. Only the zero-subtotal branch below disables the button. The
        // other blocking cases just clear proceed, which stops the green background from being
        // applied again at the end.
        toggleProceedBtnEnabled(true);

        // Reads the first entry of getSubtotal2, so the order must carry at least one subtotal
        // entry. A total cost of exactly 0 is treated as an empty cart.
        if (mOrder.getSubtotal2().get(0).getTotal_cost() == 0) {
            tv_minOrderWarningText.setVisibility(View.VISIBLE);
            if (deliveryMenuInfo != null)
                tv_minOrderWarningText.setText(mContext.getResources().getString(R.string.ordersdk_subtotal_must_be_greater_than, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), minOrder, deliveryMenuInfo.isCurrencySuffix())));
            // The button turns grey only when the phone is verified and the alias is not blank;
            // otherwise its background is left as it was.
            if (prefs != null && prefs.getBoolean("is_phone_verified", false) && prefs.getString("delivery_alias", "").trim().length() > 0){
                btn_proceed.setBackgroundResource(R.color.color_text_grey);
            }
            toggleProceedBtnEnabled(false);
            proceed = false;
        }

        else if (deliveryMenuInfo != null) {
            // Green is set first here and may be overwritten with grey further down.
            btn_proceed.setBackgroundResource(R.drawable.feedback_green);
            // An address counts as chosen only when it exists and its id is positive.
            if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                // When the menu accepts orders below the minimum, none of these checks run and the
                // warning's visibility is not changed.
                if (!deliveryMenuInfo.isAcceptBelowMinOrder()) {
                    // Example: min order 200 and subtotal 150 shows the warning and clears
                    // proceed, but the button stays enabled.
                    if (mOrder.getSubtotal2().get(0).getTotal_cost() < deliveryMenuInfo.getMinOrder()) {
                        tv_minOrderWarningText.setVisibility(View.VISIBLE);
                        tv_minOrderWarningText.setText(mContext.getResources().getString(R.string.ordersdk_subtotal_must_be_greater_than, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), minOrder, deliveryMenuInfo.isCurrencySuffix())));
                        if (prefs != null && prefs.getBoolean("is_phone_verified", false) && prefs.getString("delivery_alias", "").trim().length() > 0) {
                            btn_proceed.setBackgroundResource(R.color.color_text_grey);
                        }
                        proceed = false;
                    } else if (deliveryMenuInfo.isRestaurantTreatsMember() &&
                            !deliveryMenuInfo.isTreatsUserSubscribed() &&
                            dmaDataCallbacks != null &&
                            dmaDataCallbacks.isTreatsSubscriptionAddedToCart()) {
                        // Blocks proceeding when a treats subscription is in the cart, the
                        // restaurant is a treats member and the user is not subscribed.
                        tv_minOrderWarningText.setVisibility(View.VISIBLE);
                        tv_minOrderWarningText.setText(ResourceUtils.getString(R.string.ordersdk_treats_membership_requires_online_payment));
                        proceed = false;
                    } else {
                        tv_minOrderWarningText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without a chosen address the minimum-order warning still updates, and proceed is
                // always cleared, so the label branch will not turn the button green.
                if (!deliveryMenuInfo.isAcceptBelowMinOrder()) {
                    if (mOrder.getSubtotal2().get(0).getTotal_cost() < deliveryMenuInfo.getMinOrder()) {
                        tv_minOrderWarningText.setVisibility(View.VISIBLE);
                        tv_minOrderWarningText.setText(mContext.getResources().getString(R.string.ordersdk_subtotal_must_be_greater_than, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), deliveryMenuInfo.getMinOrder(), deliveryMenuInfo.isCurrencySuffix())));
                    } else {
                        tv_minOrderWarningText.setVisibility(View.GONE);
                    }
                }
                proceed = false;
            }
        }

        // Reset on every bind so the row is centred with no padding, whatever the branch above
        // did.
        actionButtonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        actionButtonLayout.setPadding(0, 0, 0, 0);
        btn_proceed.setVisibility(View.VISIBLE);

        // Label priority: express first, then a restaurant whose preferred delivery mode is
        // pickup, then the default payment label.
        if (mType != null && mType.equals("express")) {
            tv_proceed.setText(mContext.getResources().getString(R.string.osdk_pay));
        } else if (deliveryMenuInfo != null &&
                deliveryMenuInfo.getRestaurant() != null &&
                deliveryMenuInfo.getRestaurant().getId() > 0 &&
                deliveryMenuInfo.getRestaurant().getDeliveryInfo() != null &&
                "pickup".equalsIgnoreCase(deliveryMenuInfo.getRestaurant().getDeliveryInfo().getPreferredMode())) {
            tv_proceed.setText(mContext.getResources().getString(R.string.proceed_review_restaurant_address));
        } else {
            tv_proceed.setText(mContext.getResources().getString(R.string.proceed_for_payment));
            // Unlike the grey check, this test uses OR. Example: phone not verified but alias set,
            // with proceed true, gives green.
            if (
                    (userSelectedAddress != null && userSelectedAddress.getId() > 0)
                            || prefs.getString("delivery_alias", "").trim().length() > 0
                            || prefs.getBoolean("is_phone_verified", false)
                            ) {
                if (proceed) {
                    btn_proceed.setBackgroundResource(R.drawable.feedback_green);
                }
            }
        }

    }

    /**
     * Shared by the button and the cart icon container; it does nothing when no cart callbacks
     * were passed.
     */
    View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCartFragmentCallbacks != null) {
                mCartFragmentCallbacks.proceedButtonClicked();
            }
        }
    };

    /**
     * The flag is stored either way, but the button is enabled only if it is requested and no
     * loader is showing.
     */
    private void toggleProceedBtnEnabled(boolean toggleFlag) {
        proceedBtnEnabled = toggleFlag;
        if (toggleFlag && !showingLoader) {
            btn_proceed.setEnabled(true);
        } else {
            btn_proceed.setEnabled(false);
        }
    }

    /**
     * Showing takes effect at once, but hiding waits 500 ms. Example: a hide at t=0 followed by a
     * show at t=300 ms removes the pending hide, so the loader stays up.
     */
    public void showLoader(boolean show) {
        if (show) {
            if (pendingHideLoader != null) {
                loaderHandler.removeCallbacks(pendingHideLoader);
                pendingHideLoader = null;
            }
            showingLoader = true;
            progressBar.setVisibility(View.VISIBLE);
            actionButtonLayout.setVisibility(View.GONE);
            // Disabled directly, leaving proceedBtnEnabled untouched so the hide runnable can
            // restore it.
            btn_proceed.setEnabled(false);
        } else {
            pendingHideLoader = new Runnable() {
                @Override
                public void run() {
                    pendingHideLoader = null;
                    showingLoader = false;
                    progressBar.setVisibility(View.GONE);
                    actionButtonLayout.setVisibility(View.VISIBLE);
                    // Applies the state bind last asked for, now that showingLoader is false.
                    toggleProceedBtnEnabled(proceedBtnEnabled);
                }
            };
            loaderHandler.postDelayed(pendingHideLoader, 500);
        }
    }

}
