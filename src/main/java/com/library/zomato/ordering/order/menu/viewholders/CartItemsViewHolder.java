/*
 * Binds one cart row to an OrderItem and turns taps on its add, quantity and remove controls into
 * quantity changes on that item. The constructor reads the menu type, currency info and restaurant
 * id from the activity data callbacks and looks up each child view once. bind then sets prices,
 * the BOGO strike-through, quantity controls, tag icons and descriptions, and attaches click
 * listeners. After each quantity change the listeners call the cart fragment callbacks to rebuild
 * BOGO state and refresh the cart, then ask the adapter listener to recalculate using a clone
 * taken before the change. Removing a treats item can first open a confirmation dialog, and the
 * row's buttons stay disabled while it is open.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;
import com.library.zomato.ordering.order.menu.adapter.CartRecyclerViewAdapter;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

/**
 * Holds the row's views so the RecyclerView can rebind the same holder to different items.
 * Anything bind changes, such as a visibility or a paint flag, is set on every branch, because a
 * recycled row keeps the state left by its previous item.
 */
public class CartItemsViewHolder extends RecyclerView.ViewHolder {
    public View deliveryMenuItemGroupSeperator;
    public View treatsPlanTopSeparator;
    public TextView itemName;
    public TextView itemPrice;
    public TextView itemUnitPrice;
    public LinearLayout delivery_menu_item_quantity_layout;
    public View addItemLayout;
    public TextView itemAdd;
    public TextView itemQuantity;
    public TextView itemRemove;
    public View itemAddNew;
    public TextView itemAdded;
    public ImageView expressMealsTagIcon;
    public ImageView tagIcon;
    public View servesTextContainer;
    public TextView servesText;
    public TextView deliveryMenuItemDescription;
    public TextView deliveryMenuItemSubDescription;
    public RelativeLayout layout;
    public RelativeLayout bogoItemLayout;
    public TextView totalPriceAfterBogoApplied;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    /**
     * Starts as an empty ZMenuInfo so the currency lookups in bind have an object when no activity
     * data callbacks are given. When callbacks exist, the constructor replaces it with the
     * activity's menu.
     */
    private ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    private Context mContext;

    /**
     * Add-button size in pixels, read once from dimension resources and applied again on every
     * bind so a recycled row always gets the same button size.
     */
    private int mAddButtonWidth;
    private int mAddButtonHeight;
    /**
     * Menu type taken from the activity. The value "express" makes bind use the express layout and
     * changes which removals keep the row in the cart.
     */
    private String mType;
    private CartRecyclerViewAdapter.CartAdapterListener mCartAdapterListener;
    private CartRecyclerViewAdapter adapter;
    TreatsItemBottomTextSnippetViewHolder treatsItemBottomTextSnippetViewHolder;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    /**
     * Restaurant id sent as the value of the treats-plan analytics events. It stays 0 when the
     * menu or restaurant is missing or the id is not positive.
     */
    private int resId;

    private View rootView;

    /**
     * Base width for the tag icons. bind divides it by 25 for express rows and by 17 for other
     * rows.
     */
    private int width;

    public CartItemsViewHolder(CartRecyclerViewAdapter adapter, View view, Context mContext,
                               CartFragmentCallbacks cartFragmentCallbacks, DeliveryMenuActivityDataCallbacks dmaDataCallbacks,
                               CartRecyclerViewAdapter.CartAdapterListener mCartAdapterListener, int width) {
        super(view);
        this.mContext = mContext;
        this.adapter = adapter;
        this.mCartFragmentCallbacks = cartFragmentCallbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.mCartAdapterListener = mCartAdapterListener;
        this.width = width;

        // The activity data callbacks may be null, and then mType stays null and the row uses the
        // non-express layout.
        if (dmaDataCallbacks != null) {
            mType = dmaDataCallbacks.getMenuType();
            deliveryMenuInfo = dmaDataCallbacks.getMenu();
            if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null && deliveryMenuInfo.getRestaurant().getId() > 0) {
                resId = deliveryMenuInfo.getRestaurant().getId();
            }
        }

        // getDimension returns a float pixel value, and the cast drops the fraction, so for
        // example 96.6 becomes 96.
        mAddButtonWidth = (int) this.mContext.getResources().getDimension(R.dimen.cart_add_item_button_width);
        mAddButtonHeight = (int) this.mContext.getResources().getDimension(R.dimen.cart_add_item_button_height);

        this.rootView = view;

        deliveryMenuItemGroupSeperator = view.findViewById(R.id.delivery_menu_item_group_seperator);
        treatsPlanTopSeparator = view.findViewById(R.id.treats_plan_top_separator);
        itemName = (TextView) view.findViewById(R.id.delivery_menu_item_name);
        itemPrice = (TextView) view.findViewById(R.id.delivery_menu_item_price);
        itemUnitPrice = (TextView) view.findViewById(R.id.delivery_menu_item_unit_cost);
        delivery_menu_item_quantity_layout = (LinearLayout) view.findViewById(R.id.delivery_menu_item_quantity_layout);
        addItemLayout = view.findViewById(R.id.add_item_layout);
        itemAdd = (TextView) view.findViewById(R.id.delivery_menu_item_add);
        itemQuantity = (TextView) view.findViewById(R.id.delivery_menu_item_quantity);
        itemRemove = (TextView) view.findViewById(R.id.delivery_menu_item_remove);
        itemAddNew = view.findViewById(R.id.delivery_menu_item_add_new_button);
        itemAdded = (TextView) view.findViewById(R.id.delivery_menu_item_added);
        expressMealsTagIcon = (ImageView) view.findViewById(R.id.non_veg_or_veg_icon);
        tagIcon = (ImageView) view.findViewById(R.id.veg_or_non_veg_icon);
        servesTextContainer = view.findViewById(R.id.serves_text_container);
        servesText = (ZTextView) view.findViewById(R.id.serves_text);
        deliveryMenuItemDescription = (TextView) view.findViewById(R.id.delivery_menu_item_description);
        deliveryMenuItemSubDescription = (TextView) view.findViewById(R.id.delivery_menu_item_sub_description);
        layout = (RelativeLayout) view.findViewById(R.id.delivery_menu_item_container);
        bogoItemLayout = (RelativeLayout) view.findViewById(R.id.bogo_item_layout);
        totalPriceAfterBogoApplied = (TextView) view.findViewById(R.id.total_price_after_bogo_applied);

        // The treats bottom-text snippet wraps its own container inside this row and is bound only
        // for treats free dishes in setUpTreatsUI.
        treatsItemBottomTextSnippetViewHolder = new TreatsItemBottomTextSnippetViewHolder(dmaDataCallbacks, view.findViewById(R.id.treats_item_bottom_text_container));
    }

    /**
     * Fills the row from orderItem. position is the adapter position: it is used when the item is
     * removed from its cart category and to decide whether a deferred adapter refresh is posted.
     * isCompact decides whether a row with no tag icon still keeps the icon's space.
     */
    public void bind(final OrderItem orderItem, final int position, boolean isCompact) {

        // Show the BOGO price and strike through the original price when BOGO changes the cost
        if (orderItem.isBogoActive()){
            // The extra BOGO price line appears only when the BOGO cost differs from the total.
            // For example, a total of 200 with a BOGO cost of 100 shows 100 and strikes through
            // 200.
            if (orderItem.getCostAfterApplyingBogo() != orderItem.getTotal_cost()) {
                bogoItemLayout.setVisibility(View.VISIBLE);
                totalPriceAfterBogoApplied.setText(String.valueOf(orderItem.getCostAfterApplyingBogo()));
                itemPrice.setPaintFlags(itemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // The flag is cleared with a bitwise AND-NOT, so any other paint flags on the
                // price view are kept.
                itemPrice.setPaintFlags(itemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                bogoItemLayout.setVisibility(View.GONE);
            }
        } else {
            // To get rid of strike through the text which may carry forward after switching vh
            itemPrice.setPaintFlags(itemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            bogoItemLayout.setVisibility(View.GONE);
        }

        itemName.setText(orderItem.getItem_name());
        // Total and unit prices are both formatted with the menu's currency, and the suffix flag
        // decides which side of the number the currency goes on.
        itemPrice.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), orderItem.getTotal_cost(), deliveryMenuInfo.isCurrencySuffix()));
        itemUnitPrice.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), orderItem.getUnit_cost(), deliveryMenuInfo.isCurrencySuffix()));

        // Plan rows get a separator above them, and the view is hidden again for every other item.
        if (orderItem.isIs_plan()){
            treatsPlanTopSeparator.setVisibility(View.VISIBLE);
        } else {
            treatsPlanTopSeparator.setVisibility(View.GONE);
        }

        deliveryMenuItemGroupSeperator.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.VISIBLE);

        itemAddNew.getLayoutParams().width = mAddButtonWidth;
        itemAddNew.getLayoutParams().height = mAddButtonHeight;

        delivery_menu_item_quantity_layout.getLayoutParams().width = mAddButtonWidth;
        delivery_menu_item_quantity_layout.getLayoutParams().height = mAddButtonHeight;
        // There are three control states. A plan already in the cart shows only the added label,
        // because the add listener blocks a second plan. Any other item with a positive quantity
        // shows the counter and the remove button. A zero quantity shows only the add-new button.
        if (orderItem.isIs_plan() && orderItem.getQuantity() > 0) {
            itemAddNew.setVisibility(View.INVISIBLE);
            showItemAddedView(true, itemQuantity, itemAdd, itemAdded);
            itemRemove.setVisibility(View.VISIBLE);
        } else if (orderItem.getQuantity() > 0) {
            itemAddNew.setVisibility(View.INVISIBLE);
            String qty = String.valueOf(orderItem.getQuantity());
            itemQuantity.setText(qty);
            showItemAddedView(false, itemQuantity, itemAdd, itemAdded);
            itemRemove.setVisibility(View.VISIBLE);
        } else {
            showItemAddedView(false, itemQuantity, itemAdd, itemAdded);
            itemRemove.setVisibility(View.INVISIBLE);
            itemAddNew.setVisibility(View.VISIBLE);

            showItemAddedView(false, itemQuantity, itemAdd, itemAdded);
        }

        // The button colours and backgrounds are applied again on every bind, not only once in the
        // constructor.
        refreshAddButtonUI();

        itemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A plan already in the cart ignores further adds, so this button never raises a
                // plan's quantity above one.
                if (orderItem.isIs_plan() && orderItem.getQuantity() > 0) {
                    return;
                }

                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(itemAdd);

                // The clone is taken before the increment, so calculateCart at the end receives
                // the item as it was before the tap.
                final OrderItem item = (OrderItem) orderItem.clone();
                if (mCartAdapterListener != null) {
                    mCartAdapterListener.onUserActionOnItemQuantity();
                }

                // This analytics event fires only when an always-show-on-checkout item goes from 0
                // to 1.
                if (orderItem.always_show_on_checkout && orderItem.getQuantity() == 0){
                    AnalyticsTracker.track(AnalyticsEventBuilder.
                            newEvent().
                            setEventName("O2AlwaysShowItemsAddedOnCheckout").
                            setValue(String.valueOf(orderItem.item_id)).
                            build());
                }

                orderItem.setQuantity(orderItem.getQuantity() + 1);

                // Adding a plan also brings in the treats free item. An item id above 0 is taken
                // to mean a free item exists. If that item is not in the cart, its quantity
                // becomes 1 and the menu is told; if it is already in the cart, only its toast
                // message is shown.
                if(orderItem.isIs_plan()) {
                    if (adapter != null && adapter.getTreatsFreeItem().getItem_id() > 0) {
                        OrderItem treatsFreeItem = adapter.getTreatsFreeItem();
                        if (treatsFreeItem.getQuantity() == 0) {
                            treatsFreeItem.setQuantity(1);
                            if (mCartFragmentCallbacks != null)
                                mCartFragmentCallbacks.updateMenuItemQuantity(treatsFreeItem, 1);
                            if (!StringUtils.isBlank(treatsFreeItem.getItemAutoAddToastMessage()))
                                Toast.makeText(mContext, treatsFreeItem.getItemAutoAddToastMessage(), Toast.LENGTH_LONG).show();
                        } else if(treatsFreeItem.getQuantity() > 0) {
                            if(!StringUtils.isBlank(treatsFreeItem.getItem_auto_already_added_toast_message()))
                                Toast.makeText(mContext, treatsFreeItem.getItem_auto_already_added_toast_message(), Toast.LENGTH_LONG).show();
                        }
                    // The plan-added event sits inside the free-item check, so it is sent only
                    // when the adapter has a free item with a positive id.
                    AnalyticsTracker.track(AnalyticsEventBuilder.
                            newEvent().
                            setEventName("O2TreatsPlanAddedToCart").
                            setValue(String.valueOf(resId)).
                            setCategory("O2CartPage").
                            build());
                    }
                }
                // The whole list is refreshed because the free-item row may have changed along
                // with this one.
                adapter.notifyDataSetChanged();

                if (mCartFragmentCallbacks != null) {

                    // For a BOGO item, a one-unit clone goes into the selected BOGO array and
                    // per-item totals are recomputed before the order is rebuilt from that array.
                    // Other items only trigger the rebuild.
                    if (orderItem.isBogoActive()) {
                        OrderItem bogo_item = (OrderItem) orderItem.clone();
                        bogo_item.setQuantity(1);
                        mCartFragmentCallbacks.addToBogoSelectedItemsArray(bogo_item, true);
                        mCartFragmentCallbacks.updateOrderItemTotalPriceInCartCategories();
                        mCartFragmentCallbacks.remakeMOrderUsingBogoSelectedItemsArray();
                    } else {
                        mCartFragmentCallbacks.remakeMOrderUsingBogoSelectedItemsArray();
                    }

                    // The cart is refreshed after the order is rebuilt, and the menu is then told
                    // about this item with the value 1.
                    mCartFragmentCallbacks.updateCart();
                    mCartFragmentCallbacks.updateMenuItemQuantity(orderItem, 1);
                }
                // The recalculation gets the clone taken before the increment, not the updated
                // item.
                calculateCart(item);
            }
        });

        // A tap on the quantity text is forwarded to the add button, so it goes through the same
        // plan guard, analytics and cart updates.
        itemQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemAdd.performClick();
            }
        });

        // The add-new button is also forwarded to itemAdd, so every path that adds an item runs
        // one shared code path.
        itemAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemAdd.performClick();
            }
        });

        itemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(itemRemove);
                // The clone is taken before any decrement. It is passed on to postItemRemove and,
                // if a dialog opens, to the dialog.
                OrderItem item = (OrderItem) orderItem.clone();

                // This is set when a confirmation dialog actually opens. In that case the
                // post-removal work is left to the dialog's buttons instead of running now.
                boolean thereIsATreatsCancellationDialog = false;
                // Above one unit, a single unit is removed and the row stays, whatever the menu
                // type.
                if (orderItem.getQuantity() > 1) {
                    removeItem();
                } else if (orderItem.getQuantity() == 1 && ((mType != null && mType.equals("express")) ||
                        orderItem.isAlways_show_on_checkout())) {
                    // At one unit on an express menu, or for an always-show item, the row usually
                    // stays at zero. It is dropped from its category only when the item is
                    // customizable and another variant of it is in the cart.
                    if (DeliveryMenuActivity.isItemCustomizable(orderItem) && adapter.checkIfMultipleVariantsInCart(orderItem)) {
                        // The ternary keeps the quantity from going below zero, so one unit
                        // becomes 0.
                        orderItem.setQuantity(orderItem.getQuantity() - 1 > 0 ? orderItem.getQuantity() - 1 : 0);
                        adapter.removeItemFromCartCategory(orderItem, position);
                    } else if (dmaDataCallbacks!=null && dmaDataCallbacks.isTreatsApplicable() &&
                            !StringUtils.isBlank(orderItem.getRemovePopupText())) {
                        // The dialog is used only when removing the free dish itself, or a plan
                        // while the free item is still in the cart. Other treats items lose one
                        // unit straight away.
                        if(orderItem.isTreatsFreeDish() || (orderItem.isIs_plan() && adapter.getTreatsFreeItem()!=null && adapter.getTreatsFreeItem().getQuantity() > 0)) {
                            thereIsATreatsCancellationDialog = showTreatsDialog(item);
                        } else {
                            removeItem();
                        }
                    } else {
                        removeItem();
                    }
                } else if((mType == null || !mType.equals("express"))
                        && !orderItem.isAlways_show_on_checkout()) {
                    // remove all items
                    orderItem.setQuantity(orderItem.getQuantity() - 1 > 0 ? orderItem.getQuantity() - 1 : 0);
                    // also remove from adapter items
                    adapter.removeItemFromCartCategory(orderItem, position);
                }

                // Without a pending dialog, the adapter listener is told about the change and the
                // shared post-removal steps run right away.
                if(!thereIsATreatsCancellationDialog) {
                    if (mCartAdapterListener != null) {
                        mCartAdapterListener.onUserActionOnItemQuantity();
                    }
                    postItemRemove(item);
                }
            }

            // Rebuilds cart state after a removal. The BOGO check reads the live orderItem, while
            // the plan analytics check reads the clone taken before the change.
            private void postItemRemove(OrderItem item) {
                if (mCartFragmentCallbacks != null) {

                    // The order of the BOGO steps matters: the item leaves the selected list, the
                    // list is sorted, BOGO dishes are reassigned from it, totals are updated, and
                    // only then is the order rebuilt.
                    if(orderItem.isBogoActive()) {
                        // remove this dish from the selected BOGO items
                        mCartFragmentCallbacks.removeFromMBogoSelectedItems(orderItem);
                        //sort BogoSelectedItemsArray
                        mCartFragmentCallbacks.sortBogoSelectedItemsArray();
                        // assign bogo dishes out of selected bogo dishes
                        mCartFragmentCallbacks.assignBogoDishesOutOfSelectedBogoItems();
                        mCartFragmentCallbacks.updateOrderItemTotalPriceInCartCategories();
                        mCartFragmentCallbacks.remakeMOrderUsingBogoSelectedItemsArray();
                    } else {
                        mCartFragmentCallbacks.remakeMOrderUsingBogoSelectedItemsArray();
                    }

                    // After every removal the BOGO banner is hidden and the menu is told about
                    // this item with the value 0, before the cart refreshes.
                    mCartFragmentCallbacks.hideBogoBannerUnderOrderItems();
                    mCartFragmentCallbacks.updateMenuItemQuantity(orderItem, 0);
                    mCartFragmentCallbacks.updateCart();
                    if(item.isIs_plan()) {
                        AnalyticsTracker.track(AnalyticsEventBuilder.
                                newEvent().
                                setEventName("O2TreatsPlanRemovedFromCart").
                                setValue(String.valueOf(resId)).
                                setCategory("O2CartPage").
                                build());
                    }
                }
                calculateCart(item);
            }

            /**
             * Asks for confirmation before removing a treats item; returns true if the dialog is shown.
             **/
            private boolean showTreatsDialog(final OrderItem oldOrderItem) {
                // The positive button removes one unit and runs the post-removal steps only for a
                // plan, so the free dish is kept. For a free dish it only re-enables the buttons.
                // The negative button removes a plan together with its free dish, or removes the
                // dish alone. Cancelling only re-enables the buttons.
                boolean isNeedToShowTreatsDialog = mCartFragmentCallbacks.showRemoveTreatsItemDialog(orderItem.getRemovePopupTitle(), orderItem.getRemovePopupText(), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog customDialog) {
                        if(orderItem.isIs_plan()) {
                            if (mCartAdapterListener != null) {
                                mCartAdapterListener.onUserActionOnItemQuantity();
                            }
                            removeItem();
                            postItemRemove(oldOrderItem);
                        }
                        toggleButtonsState(true);
                        customDialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog customDialog) {
                        if (mCartAdapterListener != null) {
                            mCartAdapterListener.onUserActionOnItemQuantity();
                        }
                        if(orderItem.isIs_plan())
                            removePlanItemWithFreeDish();
                        else
                            removeItem();
                        postItemRemove(oldOrderItem);
                        toggleButtonsState(true);
                        customDialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        toggleButtonsState(true);
                    }
                }, oldOrderItem.getItem_id(), "O2CartPage");
                // Buttons are disabled only when the dialog really shows. A false return lets the
                // caller run the post-removal steps at once.
                if(isNeedToShowTreatsDialog)
                    toggleButtonsState(false);
                return isNeedToShowTreatsDialog;
            }

            // Takes one unit off without clamping. Every path here starts from a quantity already
            // checked to be at least one, so it stops at zero. It then redraws all rows.
            private void removeItem() {
                orderItem.setQuantity(orderItem.getQuantity() - 1);
                adapter.notifyDataSetChanged();
            }

            // Removes one unit of the plan and one unit of the adapter's treats free item, tells
            // the menu about the free item with the value 0, and redraws the list.
            private void removePlanItemWithFreeDish() {
                orderItem.setQuantity(orderItem.getQuantity() - 1);
                if (adapter.getTreatsFreeItem() != null) {
                    OrderItem treatsFreeDish = adapter.getTreatsFreeItem();
                    treatsFreeDish.setQuantity(treatsFreeDish.getQuantity() - 1);
                    if (mCartFragmentCallbacks != null) {
                        mCartFragmentCallbacks.updateMenuItemQuantity(treatsFreeDish, 0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Express rows size the tag icon to width/25. For example, a width of 1000 gives a
        // 40-pixel square icon, loaded at that size.
        if (mType != null && mType.equals("express")) {
            expressMealsTagIcon.getLayoutParams().height = width / 25;
            expressMealsTagIcon.getLayoutParams().width = width / 25;
            if(orderItem.getItemTagImageUrl() != null && !orderItem.getItemTagImageUrl().isEmpty()) {
                expressMealsTagIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(expressMealsTagIcon, orderItem.getItemTagImageUrl(), width / 25, width / 25);
            } else {
                expressMealsTagIcon.setVisibility(View.GONE);
            }
            // When serves text is shown, the icon gets a small right margin to separate it from
            // the text; otherwise the margin is reset to 0 so a recycled row doesn't keep it.
            if (orderItem.getServes() != null && !orderItem.getServes().isEmpty()) {
                servesText.setText(orderItem.getServes());
                servesText.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)expressMealsTagIcon.getLayoutParams()).rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_small);

            } else {
                servesText.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams)expressMealsTagIcon.getLayoutParams()).rightMargin = 0;
            }
            // The container is shown when either the icon or the serves text is visible, and
            // hidden only when both are gone.
            if (expressMealsTagIcon.getVisibility() == View.VISIBLE || servesText.getVisibility() == View.VISIBLE) {
                servesTextContainer.setVisibility(View.VISIBLE);
            } else {
                servesTextContainer.setVisibility(View.GONE);
            }

            // Contents become bullet lines joined by newlines, with no newline after the last one.
            // For example, ["Rice", "Dal"] gives "• Rice\n• Dal".
            ArrayList<String> tags = orderItem.getContents();
            if (tags != null && tags.size() > 0) {
                String description = "";
                for (int i = 0; i < tags.size(); i++) {

                    if (i == tags.size() - 1) {
                        description += "\u2022 " + tags.get(i);
                        break;
                    } else {
                        description += "\u2022 " + tags.get(i) + "\n";
                    }
                }
                deliveryMenuItemDescription.setVisibility(View.VISIBLE);
                deliveryMenuItemDescription.setText(description);
            } else {
                deliveryMenuItemDescription.setVisibility(View.GONE);
            }
            int padding_small = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_small);
            int padding_side = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_side);
            int padding_medium = mContext.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
            // The cast requires the row container's parent to use LinearLayout params. Margins are
            // side, small, side and medium for left, top, right and bottom, and they are set only
            // on express rows.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMargins(padding_side, padding_small, padding_side, padding_medium);
            layout.setLayoutParams(layoutParams);

        } else {
            // Other rows hide the serves container and size the icon to width/17 using integer
            // division. For example, 1000 gives 58 pixels, with a right padding of width/50, which
            // is 20.
            servesTextContainer.setVisibility(View.GONE);
            tagIcon.getLayoutParams().height = width / 17;
            tagIcon.getLayoutParams().width = width / 17;
            if(orderItem.getItemTagImageUrl() != null && !orderItem.getItemTagImageUrl().isEmpty()) {
                tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(tagIcon, orderItem.getItemTagImageUrl(), width / 17, width / 17);

                tagIcon.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.padding_very_small), width / 50, 0);

                // In non-compact mode, any row with an icon marks the adapter as right shifted.
                // For positions above 0, a full refresh is posted to the handler so that rows
                // already bound are bound again once the flag is set.
                if (!isCompact) {
                    adapter.setRightShifted(true);
                    if (position > 0) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else {
                // Compact rows without an icon use INVISIBLE, which keeps the icon's space and
                // padding. Non-compact rows use GONE.
                if (isCompact) {
                    tagIcon.setVisibility(View.INVISIBLE);
                    tagIcon.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.padding_very_small), width / 50, 0);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }
            }

            // Plans show their description, and other items show their choice text. Either one is
            // hidden when blank.
            if(orderItem.isIs_plan()) {
                setItemDescription(orderItem.getDesc());
            } else {
                setItemDescription(orderItem.getChoice_text());
            }

            // The sub-description is shown only when it has non-blank text, and it is hidden
            // otherwise so a recycled row loses the old text.
            if (!StringUtils.isBlank(orderItem.getSub_desc())) {
                deliveryMenuItemSubDescription.setText(orderItem.getSub_desc());
                deliveryMenuItemSubDescription.setVisibility(View.VISIBLE);
            } else {
                deliveryMenuItemSubDescription.setVisibility(View.GONE);
            }
        }
        // Treats styling runs last, so its background colour replaces whatever the row had before.
        setUpTreatsUI(orderItem);
    }

    /**
     * Colours the add and remove controls. The add and remove buttons get mirrored corner arrays,
     * so each rounds only its outer side, and the quantity text in between has square corners.
     */
    private void refreshAddButtonUI() {
        int cornerRadius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);

        ((ZTextView) itemAddNew.findViewById(R.id.delivery_menu_item_add_text)).setCustomColor(ResourceUtils.getColor(R.color.z_green_font_color_feedback));

        ((ZTextView) itemAddNew.findViewById(R.id.delivery_menu_item_add)).setCustomColor(ResourceUtils.getColor(R.color.z_green_font_color_feedback));
        itemAddNew.setBackgroundResource(R.drawable.ordersdk_additem_default_round_corner_borders_green);

        ((ZTextView) itemAdded).setCustomColor(ResourceUtils.getColor(R.color.z_green_font_color_feedback));

        ((ZTextView) itemQuantity).setCustomColor(ResourceUtils.getColor(R.color.z_green_font_color_feedback));

        ((ZTextView)itemAdd).setCustomColor(ResourceUtils.getColor(R.color.z_white_text_selector));
        ((ZTextView)itemRemove).setCustomColor(ResourceUtils.getColor(R.color.z_white_text_selector));
        UiUtils.setBorderedRoundedBackground(
                itemAdd,
                ResourceUtils.getColor(R.color.color_green_feedback),
                new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0},
                ResourceUtils.getColor(R.color.color_green_feedback));

        UiUtils.setBorderedRoundedBackground(
                itemRemove,
                ResourceUtils.getColor(R.color.color_green_feedback),
                new float[]{cornerRadius, cornerRadius,0, 0, 0, 0, cornerRadius, cornerRadius},
                ResourceUtils.getColor(R.color.color_green_feedback));

        UiUtils.setBorderedBackground(itemQuantity, ResourceUtils.getColor(R.color.color_white), 0, ResourceUtils.getColor(R.color.color_green_feedback));

        // The added label uses the same corner array as the add button, so it takes that button's
        // place with the same outline when a plan is in the cart.
        UiUtils.setBorderedRoundedBackground(
                itemAdded,
                ResourceUtils.getColor(R.color.color_white),
                new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0},
                ResourceUtils.getColor(R.color.color_green_feedback));
    }

    /**
     * The plan check comes before the free-dish check, so an item flagged as both gets the plan
     * background. Only free dishes bind the bottom snippet, which is given the unit price string.
     */
    private void setUpTreatsUI(OrderItem orderItem) {
        if(!orderItem.isTreatsFreeDish() && !orderItem.isIs_plan()) {
            treatsItemBottomTextSnippetViewHolder.root.setVisibility(View.GONE);
            rootView.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        } else if (orderItem.isIs_plan()) {
            treatsItemBottomTextSnippetViewHolder.root.setVisibility(View.GONE);
            rootView.setBackgroundColor(ResourceUtils.getColor(R.color.color_treats_membership_card_background));
        } else if (orderItem.isTreatsFreeDish()){
            treatsItemBottomTextSnippetViewHolder.bind(orderItem, ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), orderItem.getUnit_cost(), deliveryMenuInfo.isCurrencySuffix()));
            rootView.setBackgroundColor(ResourceUtils.getColor(R.color.color_treats_item_card_background));
        }
    }

    /**
     * Forwards to the adapter listener when there is one; with no listener, nothing is
     * recalculated.
     */
    private void calculateCart(OrderItem orderItem) {
        if (mCartAdapterListener != null) {
            mCartAdapterListener.calculateCart(orderItem);
        }
    }

    /**
     * Blank or null text hides the description view, and any other text shows it.
     */
    private void setItemDescription(String description) {
        if (!StringUtils.isBlank(description)) {
            deliveryMenuItemDescription.setVisibility(View.VISIBLE);
            deliveryMenuItemDescription.setText(description);
        } else {
            deliveryMenuItemDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Turns all four quantity controls on or off together. While a treats dialog is open, this
     * blocks any other change to the quantity.
     */
    private void toggleButtonsState(boolean enable) {
        itemRemove.setEnabled(enable);
        itemAddNew.setEnabled(enable);
        itemQuantity.setEnabled(enable);
        itemAdd.setEnabled(enable);
    }

    /**
     * @param show : show = true hide others
     *             show = false hide itemAdded
     */
    private void showItemAddedView(boolean show, TextView itemQuantity, TextView itemAdd, TextView itemAdded) {
        // The parameters have the same names as the fields, and every call in bind passes those
        // fields. So this switches the row between showing only the added label and showing the
        // add and quantity views without it.
        if (show) {
            itemAdd.setVisibility(View.GONE);
            itemQuantity.setVisibility(View.GONE);
            itemAdded.setVisibility(View.VISIBLE);
        } else {
            itemAdd.setVisibility(View.VISIBLE);
            itemQuantity.setVisibility(View.VISIBLE);
            itemAdded.setVisibility(View.GONE);
        }
    }
}
