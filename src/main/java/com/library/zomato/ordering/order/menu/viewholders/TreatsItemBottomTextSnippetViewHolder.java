/*
 * Fills the small treats row under a menu or cart item with a caption, an optional discounted
 * price and a state icon. The constructor looks up the three child views once. Callers then use
 * one of the bind methods each time the row is shown. The caption depends on the item quantity and
 * on state read through the callbacks object: whether treats apply, whether the user is subscribed
 * and whether a subscription is in the cart. A blank caption hides the whole root, not only the
 * text.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class TreatsItemBottomTextSnippetViewHolder {

    /**
     * May be null. Every read is null-checked, and a null value counts as treats not applicable
     * and user not subscribed.
     */
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    public IconFont iconFont;
    public ZTextView tvTreatsItemBottomText;
    public ZTextView tvTreatsFreeItemPrice;
    public View root;

    public TreatsItemBottomTextSnippetViewHolder(DeliveryMenuActivityDataCallbacks dmaDataCallbacks, View rootView) {
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.root = rootView;
        iconFont = (IconFont) rootView.findViewById(R.id.icon);
        tvTreatsItemBottomText = (ZTextView) rootView.findViewById(R.id.tv_treats_item_bottom_text);
        tvTreatsFreeItemPrice = (ZTextView) rootView.findViewById(R.id.tv_treats_free_item_price);
    }

    /**
     * Menu variant: an item with a positive quantity shows the auto-added message only when treats
     * apply, and the not-added text otherwise. It never touches the price view or the icon
     * visibility, so those keep whatever an earlier OrderItem bind set.
     */
    public void bind(ZMenuItem zMenuItem) {
        if (zMenuItem.getQuantity() > 0) {
            if (dmaDataCallbacks != null && dmaDataCallbacks.isTreatsApplicable()) {
                setUpBottomTextView(zMenuItem.getItemAutoAlreadyAddedToastMessage());
            } else {
                setUpBottomTextView(zMenuItem.getNotAddedBottomText());
            }

            setIconAlpha(1f);
        } else {
            setUpBottomTextView(zMenuItem.getNotAddedBottomText());

            // The 0.5 alpha dims the icon for an item whose quantity is zero or less.
            setIconAlpha(0.5f);
        }
    }

    private void setIconAlpha(float alpha) {
        iconFont.setAlpha(alpha);
    }

    public void bind(OrderItem item, String priceFormatted) {
        bind(item, priceFormatted, false);
    }

    /**
     * The caption is set first, then the price. With a quantity above zero and either the hide
     * flag set or treats applicable, the price gets a leading minus sign, so a formatted price of
     * 120 shows as -120. In every other case the price view is hidden.
     */
    public void bind(OrderItem item, String priceFormatted, boolean shouldHideBottomIcon) {

        setUpBottomTextView(item, shouldHideBottomIcon);


        if (item.getQuantity() > 0) {
            if (shouldHideBottomIcon || (dmaDataCallbacks != null && dmaDataCallbacks.isTreatsApplicable())) {
                String priceTitle = "-" + priceFormatted;

                setPriceText(priceTitle);
            } else {
                setPriceText("");
            }
            setIconAlpha(1f);
        } else {
            setPriceText("");

            setIconAlpha(0.5f);
        }

        // Icon visibility follows only the flag, whatever the quantity.
        toggleIconVisibility(shouldHideBottomIcon);

    }

    /**
     * The hide flag takes precedence and selects the added text even when the quantity is zero.
     */
    private void setUpBottomTextView(OrderItem item, boolean shouldHideBottomIcon) {
        if (shouldHideBottomIcon) {
            setUpBottomTextView(item.getAddedBottomText());
        } else if (item.getQuantity() > 0) {
            if (isTreatsUserSubscribed() || isTreatsSubscriptionAddedToCart()) {
                setUpBottomTextView(item.getAddedBottomText());
            } else {
                setUpBottomTextView(item.getPlan_not_added_cart_bottom_text());
            }
        } else {
            setUpBottomTextView(item.getNotAddedBottomText());
        }
    }

    private boolean isTreatsUserSubscribed() {
        return dmaDataCallbacks != null
                && dmaDataCallbacks.getMenu() != null
                && dmaDataCallbacks.getMenu().isTreatsUserSubscribed();
    }

    private boolean isTreatsSubscriptionAddedToCart() {
        return dmaDataCallbacks != null && dmaDataCallbacks.isTreatsSubscriptionAddedToCart();
    }

    private void toggleIconVisibility(boolean shouldHideBottomIcon) {
        if (shouldHideBottomIcon) {
            iconFont.setVisibility(View.GONE);
        } else {
            iconFont.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank input hides the root, which also hides the icon and the price view inside it.
     */
    private void setUpBottomTextView(String bottomText) {
        if (!StringUtils.isBlank(bottomText)) {
            root.setVisibility(View.VISIBLE);
            tvTreatsItemBottomText.setText(bottomText);
        } else {
            root.setVisibility(View.GONE);
        }
    }

    private void setPriceText(String priceText) {
        if (!StringUtils.isBlank(priceText)) {
            tvTreatsFreeItemPrice.setVisibility(View.VISIBLE);
            tvTreatsFreeItemPrice.setText(priceText);
        } else {
            tvTreatsFreeItemPrice.setVisibility(View.GONE);
        }
    }

}
