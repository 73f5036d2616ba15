package com.library.zomato.ordering.order.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ItemSelectionDialogFragment;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.order.menu.viewholders.TreatsItemBottomTextSnippetViewHolder;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements
        DeliveryMenuFragmentCallbacks,
        UpdateCartSummaryCallback,
        ZAnimationInterface {
    ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    Context mContext;
    boolean mIsDeliveringNow;
    protected int width;
    protected LayoutInflater mInflater;
    private View getView;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private DeliveryMenuActivityCallbacks fragmentCallbacks;
    private int height;
    private int mAddButtonWidth;
    private int mAddButtonHeight;
    private boolean mRestaurantDeliverstoLocality;
    private boolean alreadyAddedSuggestedItem;


    /**
     * Binds rows from the filtered list rather than the adapter's own backing data, so filtered
     * must be set and kept in step with the count the adapter reports.
     */
    private class MenuSearchAdapter extends ArrayAdapter<ZMenuItem> {
        /**
         * Once any bound row has shown a tag icon, this stays true for the adapter's life. Later
         * rows without a tag then keep an invisible icon with the same padding, so item names stay
         * aligned.
         */
        boolean mListIsRightShifted = false;
        public ArrayList<ZMenuItem> filtered;

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            View view = convertView;

            // Inflate the new Item if it needs to show
            final ZMenuItem item = filtered.get(position);
            // Rows without a non-blank name or with a minimum price of 0 or less are not drawn as
            // menu items; they get an empty placeholder view instead.
            if (item != null && item.getName() != null && item.getName().trim().length() > 0 && item.getMinPrice() > 0) {
                LayoutInflater inflater = mInflater;

                // A recycled view may be the bare placeholder from an invalid row, which has no
                // item container, so it cannot be reused and a new snippet is inflated.
                if ((view == null || view.findViewById(R.id.delivery_menu_item_container) == null)) {
                    // Inflate the needed view if the recycled view either doesn't exist or isn't of the correct type
                    view = inflater.inflate(R.layout.ordering_delivery_menu_item_snippet, parent, false);
                }

                ((ZSeparator) view.findViewById(R.id.delivery_menu_item_group_seperator)).setIndentType(ZSeparator.IndentType.END_TO_END);

                // Setting image
                RoundedImageView icon = (RoundedImageView) view.findViewById(R.id.delivery_menu_item_image);

                if ((item.getImageUrlThumb() != null) && (!item.getImageUrlThumb().equals(""))) {
                    icon.getLayoutParams().width = (int) ResourceUtils.getDimension(R.dimen.o2_add_width);
                    icon.getLayoutParams().height = (int) ResourceUtils.getDimension(R.dimen.o2_add_width);
                    icon.setOval(false);
                    // Clear the old bitmap first so a recycled row doesn't show the previous
                    // item's image while the new one loads.
                    icon.setImageBitmap(null);
                    icon.setTag(item.getImageUrlThumb());
                    ImageLoader.loadImage(icon, (ProgressBar) view.findViewById(R.id.delivery_menu_item_image_progress_bar), item.getImageUrlThumb());
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToOrderDishView(item);
                        }
                    });
                    icon.setVisibility(View.VISIBLE);
                } else {
                    // With no thumbnail the image is hidden, and its tag is reset so it no longer
                    // holds a previous row's URL.
                    icon.setTag("");
                    icon.setVisibility(View.GONE);
                }

                TextView name = (TextView) view.findViewById(R.id.delivery_menu_item_name);
                TextView price = (TextView) view.findViewById(R.id.delivery_menu_item_price);
                TextView description = (TextView) view.findViewById(R.id.delivery_menu_item_description);
                TextView subDescription = (TextView) view.findViewById(R.id.delivery_menu_item_sub_description);
                View addButtonContainer = view.findViewById(R.id.menu_snippet_add_container);
                View addButton = view.findViewById(R.id.delivery_menu_item_add_new_button);
                View quantityContainer = view.findViewById(R.id.menu_snippet_item_quantity_layout);
                TextView add = (TextView) quantityContainer.findViewById(R.id.delivery_menu_item_add);
                TextView quantity = (TextView) quantityContainer.findViewById(R.id.delivery_menu_item_quantity);
                TextView remove = (TextView) quantityContainer.findViewById(R.id.delivery_menu_item_remove);
                TextView added = (TextView) quantityContainer.findViewById(R.id.delivery_menu_item_added);

                addButton.getLayoutParams().width = mAddButtonWidth;
                addButton.getLayoutParams().height = mAddButtonHeight;
                ((RelativeLayout.LayoutParams) quantityContainer.getLayoutParams()).width = mAddButtonWidth;
                ((RelativeLayout.LayoutParams) quantityContainer.getLayoutParams()).height = mAddButtonHeight;

                ((RelativeLayout.LayoutParams) addButtonContainer.getLayoutParams()).topMargin = (int) ResourceUtils.getDimension(R.dimen.padding_medium);
                ((RelativeLayout.LayoutParams) addButtonContainer.getLayoutParams()).rightMargin = width / 25;

                SpannableStringBuilder builder = new SpannableStringBuilder(item.getName());

                ImageView tagIcon = (ImageView) view.findViewById(R.id.tag_icon);
                // The tag icon is a square of width / 15 pixels, e.g. 72 px when width is 1080.
                tagIcon.getLayoutParams().height = width / 15;
                tagIcon.getLayoutParams().width = width / 15;

                if (item.getItemTagImageUrl() != null && !item.getItemTagImageUrl().isEmpty()) {
                    tagIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(tagIcon,
                            item.getItemTagImageUrl(),
                            width / 15,
                            width / 15);
                    tagIcon.setPadding(0, (int) ResourceUtils.getDimension(R.dimen.padding_medium), width / 50, 0);
                    mListIsRightShifted = true;
                } else if (mListIsRightShifted) {
                    tagIcon.setPadding(0, (int) ResourceUtils.getDimension(R.dimen.padding_medium), width / 50, 0);
                    tagIcon.setVisibility(View.INVISIBLE);
                } else
                    tagIcon.setVisibility(View.GONE);

                name.setText(builder);

                ZTextView bogo_tag = (ZTextView) view.findViewById(R.id.bogo_tag);
                if(item.isBogoActive())
                    bogo_tag.setVisibility(View.VISIBLE);
                else
                    bogo_tag.setVisibility(View.GONE);
                //Pricing
                if(!StringUtils.isBlank((CharSequence) item.getPriceDisplayText()))
                    price.setText(item.getPriceDisplayText());
                else if (item.getMaxPrice() > item.getMinPrice()) {
                    price.setText(ResourceUtils.getFormattedString(R.string.price_onwards,
                            ZUtil.getPriceString(deliveryMenuInfo.getCurrency(),
                                    item.getMinPrice(),
                                    deliveryMenuInfo.isCurrencySuffix())));
                } else
                    price.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(),
                            item.getMinPrice(),
                            deliveryMenuInfo.isCurrencySuffix()));

                if (item.getDesc() != null && item.getDesc().trim().length() > 0) {
                    description.setText(item.getDesc());
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }
                if(!StringUtils.isBlank((CharSequence) item.getSubDesc())) {
                    subDescription.setText(item.getSubDesc());
                    subDescription.setVisibility(View.VISIBLE);
                } else {
                    subDescription.setVisibility(View.GONE);
                }

                quantity.setText(ResourceUtils.getFormattedString(R.string.n_in_cart, item.getQuantity()));
                // When not delivering now, the add controls are hidden and their listeners are not
                // rebound, so a recycled row keeps whatever listeners it had.
                if (!mIsDeliveringNow) {
                    addButtonContainer.setVisibility(View.GONE);
                } else {
                    addButtonContainer.setVisibility(View.VISIBLE);
                    // A plan already in the cart shows the "added" state instead of a quantity
                    // stepper; both add-button handlers return early for it.
                    if (item.isPlan() && item.getQuantity() > 0) {
                        addButton.setVisibility(View.INVISIBLE);
                        int radius = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius_small);
                        UiUtils.setRoundedBackground(added,
                                ResourceUtils.getColor(R.color.color_green_feedback),
                                new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f});
                        showItemAddedView(true, quantity, add, added);
                    } else if (item.getQuantity() > 0) {
                        addButton.setVisibility(View.INVISIBLE);
                        quantity.setText(ResourceUtils.getFormattedString(R.string.n_in_cart, item.getQuantity()));
                        showItemAddedView(false, quantity, add, added);
                    } else{
                        addButton.setVisibility(View.VISIBLE);
                        showItemAddedView(false, quantity, add, added);
                    }
                    refreshAddButtonsUI(addButton, quantityContainer, add, quantity, remove, added);

                    // Items with customization groups are added through a selection dialog. The
                    // row, the add label and the quantity all forward to addButton so every entry
                    // point gets the same plan and locality checks.
                    if (item.getGroups() != null && !item.getGroups().isEmpty()) {
                        view.setClickable(true);
                        view.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.delivery_menu_item_customization).setPadding(0, width / 160, 0, 0);
                        ((ZTextView) view.findViewById(R.id.delivery_menu_item_customization)).setTextColor(ResourceUtils.getColor(R.color.color_new_gold));

                        view.setClickable(true);

                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Here the quantity is changed only through fragmentCallbacks, not
                                // on the item directly as removeItem does.
                                if (mRestaurantDeliverstoLocality) {
                                    if (fragmentCallbacks != null) {
                                        if (item.getQuantity() > 0) {
                                            ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(remove);
                                            fragmentCallbacks.decreaseSavedItemQuantity(item);
                                            notifyDataSetChanged();
                                        }
                                    }
                                } else
                                    selectDeliveryLocationDialog();
                            }
                        });

                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(item.isPlan() && item.getQuantity() > 0) {
                                    return;
                                }
                                if (mRestaurantDeliverstoLocality) {
                                    try {
                                        ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(add);
                                        // Looking up the tag stops repeated taps from stacking
                                        // several selection dialogs.
                                        if (getChildFragmentManager().findFragmentByTag("ItemSelectionDialog") == null) {
                                            DialogFragment fragment = ItemSelectionDialogFragment.newInstance(item, deliveryMenuInfo.getCurrency(), deliveryMenuInfo.isCurrencySuffix());
                                            fragment.show(getChildFragmentManager(), "ItemSelectionDialog");
                                            // show() only schedules the transaction. Running it
                                            // now makes getDialog() return the created dialog for
                                            // the restyling below.
                                            getChildFragmentManager().executePendingTransactions();

                                            // Restyle the default dialog panels
                                            Dialog d = fragment.getDialog();
                                            // These framework ids come from the platform theme, so
                                            // a lookup may find no view; each restyle step is
                                            // skipped when the view is null.
                                            int dividerIdCommon = d.getContext().getResources().getIdentifier("android:id/titleDivider", "id", "android");
                                            View divider = d.findViewById(dividerIdCommon);
                                            if (divider != null) {
                                                try {
                                                    // The divider's params may not be margin params. The
                                                    // failed cast is logged, and the height and colour
                                                    // are still applied after it.
                                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
                                                    layoutParams.setMargins((int) ResourceUtils.getDimension(R.dimen.padding_side), 0, (int) ResourceUtils.getDimension(R.dimen.padding_side), 0);
                                                    divider.setLayoutParams(layoutParams);
                                                } catch (Exception ex) {
                                                    CrashReporter.logException(ex);
                                                }
                                                divider.getLayoutParams().height = (int) ResourceUtils.getDimension(R.dimen.separator_height);
                                                divider.setBackgroundColor(ResourceUtils.getColor(R.color.color_separator_background_dark));
                                            }

                                            dividerIdCommon = d.getContext().getResources().getIdentifier("android:id/topPanel", "id", "android");
                                            divider = d.findViewById(dividerIdCommon);
                                            if (divider != null) {
                                                // Multiplying before dividing keeps integer
                                                // precision: width * 5 / 30 is width / 6, e.g. 180
                                                // px when width is 1080.
                                                divider.setPadding((int) ResourceUtils.getDimension(R.dimen.padding_side), width * 5 / 30, (int) ResourceUtils.getDimension(R.dimen.padding_side), 0);
                                                divider.setBackgroundResource(R.color.color_transparent);
                                            }

                                            dividerIdCommon = d.getContext().getResources().getIdentifier("android:id/customPanel", "id", "android");
                                            divider = d.findViewById(dividerIdCommon);
                                            if (divider != null) {
                                                divider.setPadding((int) ResourceUtils.getDimension(R.dimen.padding_side), 0, (int) ResourceUtils.getDimension(R.dimen.padding_side), width * 5 / 30);
                                                divider.setBackgroundResource(R.color.color_transparent);
                                            }
                                            dividerIdCommon = d.getContext().getResources().getIdentifier("android:id/parentPanel", "id", "android");
                                            divider = d.findViewById(dividerIdCommon);
                                            if (divider != null) {
                                                ((FrameLayout.LayoutParams) divider.getLayoutParams()).gravity = Gravity.CENTER;
                                            }
                                        }
                                    } catch (Exception e) {
                                        CrashReporter.logException(e);
                                    }
                                } else {
                                    selectDeliveryLocationDialog();
                                }
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.performClick();
                            }
                        });
                        add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.performClick();
                            }
                        });
                        quantity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.performClick();
                            }
                        });

                    } else {
                        view.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.GONE);
                        view.setClickable(false);

                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(item.isPlan() && item.getQuantity() > 0) {
                                    return;
                                }
                                if (mRestaurantDeliverstoLocality) {
                                    ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(add);
                                    // The local quantity rises only if the order accepted the
                                    // item. setQuantityOfSameItems then brings other entries of
                                    // the same item in line.
                                    if (fragmentCallbacks != null && fragmentCallbacks.saveItemInOrder(item, true)) {
                                        // Records that an item always shown at checkout has been
                                        // added from the menu.
                                        if (item.isAlwaysShowOnCheckout())
                                            alreadyAddedSuggestedItem = true;
                                        item.setQuantity(item.getQuantity() + 1);
                                        fragmentCallbacks.setQuantityOfSameItems(item);
                                        notifyDataSetChanged();
                                        adjustMenuSearchListPadding();
                                    }
                                } else
                                    selectDeliveryLocationDialog();
                            }
                        });

                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mRestaurantDeliverstoLocality) {
                                    if (item.getQuantity() > 0 && dmaDataCallbacks != null) {
                                        ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(remove);
                                        // The treats confirmation appears only when treats apply,
                                        // the last unit is being removed, and the item has popup
                                        // text. It is shown for a free dish, or for a plan while a
                                        // free dish is in the cart; every other case removes
                                        // directly.
                                        if(dmaDataCallbacks.isTreatsApplicable() && item.getQuantity() == 1 && !StringUtils.isBlank((CharSequence) item.getRemovePopupText())) {
                                            if(item.isTreatsFreeDish()
                                                    || (item.isPlan() && dmaDataCallbacks.getTreatsFreeDishItem() != null && dmaDataCallbacks.getTreatsFreeDishItem().getQuantity() > 0)){
                                                showTreatsDialog(item, remove, addButton, quantity, add);
                                            } else
                                                removeItem(item);
                                        } else
                                            removeItem(item);
                                    }
                                } else
                                    selectDeliveryLocationDialog();
                            }
                        });
                        add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addButton.performClick();
                            }
                        });
                    }
                }
                // Treats UI is set up for every valid item, whether or not delivery is available
                // now.
                setUpTreatsUI(view.findViewById(R.id.delivery_menu_item_container), item, new TreatsItemBottomTextSnippetViewHolder(dmaDataCallbacks,view.findViewById(R.id.treats_item_bottom_text_container)));

                if (item.getIsVisible()) {
                    changeUiToShowItemIsVisible(view);
                } else {
                    changeUiToShowItemIsInvisible(view);
                }
            } else {
                view = new View(mContext);
            }

            return view;
        }

        /**
         * The row's buttons are disabled while the dialog is open. Positive, negative and cancel
         * each re-enable them, so a new outcome must do the same.
         */
        private void showTreatsDialog(final ZMenuItem item, final TextView remove, final View addButton, final TextView quantity, final TextView add) {
            if(fragmentCallbacks != null) {
                fragmentCallbacks.showRemoveTreatsItemDialog(item.getRemovePopupTitle(), item.getRemovePopupText(), new CustomDialog.DialogClickListener() {

                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        // Positive removes a plan on its own; for any other item it removes
                        // nothing.
                        toggleButtonState(true, remove, addButton, quantity, add);
                        if(item.isPlan())
                            removeItem(item);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        // Negative removes a plan together with the free dish, or removes a
                        // non-plan item.
                        toggleButtonState(true, remove, addButton, quantity, add);
                        if(item.isPlan())
                            removePlanItemWithFreeDish(item);
                        else
                            removeItem(item);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        toggleButtonState(true, remove, addButton, quantity, add);
                    }
                }, item.getId(), "O2MenuPage");
                // Disabled after the dialog is requested, so a repeated tap cannot act on the row
                // while it is open.
                toggleButtonState(false, remove, addButton, quantity, add);
            }
        }

        /**
         * The order is updated before the local quantity is decremented. Callers check quantity >
         * 0 first, so this never goes below zero from the shown paths. Does nothing if
         * fragmentCallbacks is null.
         */
        private void removeItem(ZMenuItem item) {
            if(fragmentCallbacks != null) {
                fragmentCallbacks.removeItemFromOrder(item, true);
                item.setQuantity(item.getQuantity() - 1);
                fragmentCallbacks.setQuantityOfSameItems(item);
                notifyDataSetChanged();
                refreshList();
                adjustMenuSearchListPadding();
            }
        }
    }
}
