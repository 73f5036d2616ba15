package com.library.zomato.ordering.order.menu;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuCategory;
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
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.image.ImageLoader;

import java.util.ArrayList;

/**
 * Menu screen fragment. The width field drives the proportional sizes used for tag icons, margins
 * and the selection dialog padding.
 */
public class DeliveryMenuFragment extends ZomatoSupportFragment implements
        DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback,
        ZAnimationInterface {

    protected LayoutInflater mInflater;
    protected int width;
    private int height;
    ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    boolean mIsDeliveringNow;
    private DeliveryMenuActivity mActivity;
    
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private DeliveryMenuActivityCallbacks fragmentCallbacks;
    private int mAddButtonWidth;
    private int mAddButtonHeight;

    Context mContext;
    private boolean mRestaurantDeliverstoLocality;

    /**
     * Adapter with menu categories as groups and their items as children. The right-shift flag
     * changes how untagged items reserve space for the tag icon.
     */
    public class MenuCategoryAdapter extends BaseExpandableListAdapter {

        boolean mListIsRightShifted = false;
        ArrayList<ZMenuCategory> categories;

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // A group or child index past the end of the data, or a null category or item list,
            // yields an empty placeholder view instead of an exception.
            if (categories == null || categories.size() <= groupPosition || categories.get(groupPosition) == null
                    || categories.get(groupPosition).getItems() == null
                    || categories.get(groupPosition).getItems().size() <= childPosition) {
                View view = new View(mContext);
                return view;
            }

            final ZMenuItem item = (ZMenuItem) categories.get(groupPosition).getItems().get(childPosition);
            // Items without a name, with a blank name, or with a minimum price of zero or less are
            // not drawn and get the same empty placeholder.
            if (item == null || item.getName() == null || item.getName().trim().length() <= 0
                    || item.getMinPrice() <= 0) {
                View view = new View(mContext);
                return view;
            }

            // A recycled view is reused only when it holds the item container. The plain
            // placeholder views returned above lack it, so they are inflated again instead.
            if (convertView != null && convertView.findViewById(R.id.delivery_menu_item_container) != null) {

            } else {
                convertView = mInflater.inflate(R.layout.ordering_delivery_menu_item_snippet, parent, false);
            }

            // image
            RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.delivery_menu_item_image);
            if (image.getDrawable() == null || image.getDrawable() == null) {
                if (item.getImageUrlThumb() != null && !item.getImageUrlThumb().equals("") && mIsDeliveringNow) {
                    int size = (int) ResourceUtils.getDimension2(R.dimen.o2_add_width);
                    image.getLayoutParams().width = size;
                    image.getLayoutParams().height = size;
                    image.setOval(false);
                    image.setTag(item.getImageUrlThumb());
                    final ProgressBar imageProgress = (ProgressBar) convertView
                            .findViewById(R.id.delivery_menu_item_image_progress_bar);
                    ImageLoader.load(image, imageProgress, item.getImageUrlThumb());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToOrderDishView(item);
                        }
                    });
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setTag("");
                    image.setVisibility(View.GONE);
                }
            } else {
                if (item.getImageUrlThumb() != null && !item.getImageUrlThumb().equals("") && mIsDeliveringNow) {
                    // A recycled row reloads the image only when its tag differs from the item's
                    // URL, so rebinding the same item does not start another load.
                    if (image.getTag() == null || !image.getTag().equals(item.getImageUrl())) {
                        int size = (int) ResourceUtils.getDimension2(R.dimen.o2_add_width);
                        image.getLayoutParams().width = size;
                        image.getLayoutParams().height = size;
                        image.setOval(false);
                        image.setTag(item.getImageUrl());
                        final ProgressBar imageProgress = (ProgressBar) convertView
                                .findViewById(R.id.delivery_menu_item_image_progress_bar);
                        ImageLoader.load(image, imageProgress, item.getImageUrlThumb());
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchToOrderDishView(item);
                            }
                        });
                        image.setVisibility(View.VISIBLE);
                    }
                } else {
                    image.setTag("");
                    image.setVisibility(View.GONE);
                }
            }

            // Item Information
            TextView name = (TextView) convertView.findViewById(R.id.delivery_menu_item_name);
            TextView price = (TextView) convertView.findViewById(R.id.delivery_menu_item_price);
            TextView subDescription = (TextView) convertView.findViewById(R.id.delivery_menu_item_description);
            TextView subDescription2 = (TextView) convertView.findViewById(R.id.delivery_menu_item_sub_description);

            View addNewContainer = convertView.findViewById(R.id.menu_snippet_add_container);
            View addNewView = convertView.findViewById(R.id.delivery_menu_item_add_new_button);
            View addContainer = convertView.findViewById(R.id.menu_snippet_item_quantity_layout);

            TextView quantityView = (TextView) addContainer.findViewById(R.id.delivery_menu_item_quantity);
            TextView add = (TextView) addContainer.findViewById(R.id.delivery_menu_item_add);
            TextView remove = (TextView) addContainer.findViewById(R.id.delivery_menu_item_remove);
            TextView addedTextView = (TextView) addContainer.findViewById(R.id.delivery_menu_item_added);

            //PIXEL_FIX
            addNewView.getLayoutParams().width = mAddButtonWidth;
            addNewView.getLayoutParams().height = mAddButtonHeight;
            ((RelativeLayout.LayoutParams) addContainer.getLayoutParams()).width = mAddButtonWidth;
            ((RelativeLayout.LayoutParams) addContainer.getLayoutParams()).height = mAddButtonHeight;
            (((RelativeLayout.LayoutParams) addNewContainer.getLayoutParams())).topMargin = (int)
                    (ResourceUtils.getDimension2(R.dimen.padding_medium));
            (((RelativeLayout.LayoutParams) addNewContainer.getLayoutParams())).rightMargin = width / 25;

            //Item Tag Icon
            ImageView tagIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
            // The tag icon is a square of width / 15. For example, a width of 1080 gives 72 px,
            // and 1080 / 50 = 21 px of right padding.
            tagIcon.getLayoutParams().height = width / 15;
            tagIcon.getLayoutParams().width = width / 15;
            if (item.getItemTagImageUrl() != null && !item.getItemTagImageUrl().isEmpty()) {
                tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadWithSize(tagIcon, item.getItemTagImageUrl(), width / 15, width / 15);
                tagIcon.setPadding(0, (int) (ResourceUtils.getDimension2(R.dimen.padding_medium)), width / 50, 0);
            } else if (mListIsRightShifted) {
                tagIcon.setPadding(0, (int) (ResourceUtils.getDimension2(R.dimen.padding_medium)), width / 50, 0);
                tagIcon.setVisibility(View.INVISIBLE);
            } else {
                tagIcon.setVisibility(View.GONE);
            }

            // Information formatting
            name.setText(item.getName());
            
            ZTextView bogoTag = (ZTextView) convertView.findViewById(R.id.bogo_tag);
            if(item.isBogoActive()){
                bogoTag.setVisibility(View.VISIBLE);
            } else {
                bogoTag.setVisibility(View.GONE);
            }

            // The education banner shows only when the item flag and the activity both allow it.
            // Otherwise the item flag is cleared, so later binds keep it hidden until it is set
            // again. The visibility checks keep the show and hide animations from replaying on
            // every rebind.
            if (item.isBogoBannerShown() && fragmentCallbacks != null && fragmentCallbacks.shouldBogoBannerBeShown()) {
                View bogoText = convertView.findViewById(R.id.bogo_education_text_layout);
                if(bogoText.getVisibility() == View.GONE){
                    ZUtil.animateToShowView(convertView.findViewById(R.id.bogo_education_text_layout), mActivity);
                }
                // The separator is hidden while the banner is shown, so the two do not stack.
                convertView.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.INVISIBLE);
            } else {
                item.setIsBogoBannerShown(false);
                View bogoText = convertView.findViewById(R.id.bogo_education_text_layout);
                if(bogoText.getVisibility() == View.VISIBLE){
                    ZUtil.animateToHideView(convertView.findViewById(R.id.bogo_education_text_layout), mActivity);
                }
                convertView.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.VISIBLE);
            }
            
            // Price text falls back in order: the server display text, then "onwards" with the
            // minimum price when the maximum is higher, then the minimum price alone.
            if (!StringUtils.isBlank(item.getPriceDisplayText()))
                price.setText(item.getPriceDisplayText());
            else if (item.getMaxPrice() > item.getMinPrice())
                price.setText(ResourceUtils.getFormattedString(R.string.price_onwards,
                        ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), item.getMinPrice(),
                                deliveryMenuInfo.isCurrencySuffix())));
            else
                price.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(),
                        item.getMinPrice(), deliveryMenuInfo.isCurrencySuffix()));

            if (item.getDesc() != null && item.getDesc().trim().length() > 0) {
                subDescription.setText(item.getDesc());
                subDescription.setVisibility(View.VISIBLE);
            } else {
                subDescription.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(item.getSubDesc())) {
                subDescription2.setText(item.getSubDesc());
                subDescription2.setVisibility(View.VISIBLE);
            } else {
                subDescription2.setVisibility(View.GONE);
            }

            // Add and remove controls appear only while delivering now. Otherwise the whole
            // container is hidden and no click handlers are bound.
            if (!mIsDeliveringNow) {
                addNewContainer.setVisibility(View.GONE);
            } else {
                // show add/remove items container
                addNewContainer.setVisibility(View.VISIBLE);

                // A plan already in the cart shows the added state with no count. Other items in
                // the cart show their quantity, and items not in the cart show the add button.
                if (item.isPlan() && item.getQuantity() > 0) {
                    addNewView.setVisibility(View.INVISIBLE);
                    showItemAddedView(true, quantityView, add, addedTextView);
                } else if (item.getQuantity() > 0) {
                    addNewView.setVisibility(View.INVISIBLE);

                    quantityView.setText(ResourceUtils.getStringWithNumber(R.string.n_in_cart, item.getQuantity()));
                    showItemAddedView(false, quantityView, add, addedTextView);

                } else {
                    addNewView.setVisibility(View.VISIBLE);
                    showItemAddedView(false, quantityView, add, addedTextView);
                }
                refreshAddButtonsUI(addNewView, addContainer, add, quantityView, remove, addedTextView);

                // Customize UI
                if (item.getGroups() == null || item.getGroups().isEmpty()) {
                    convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.GONE);
                    convertView.setClickable(false);
                    addNewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A plan already in the cart cannot be added a second time.
                            if (item.isPlan() && item.getQuantity() > 0) {
                                return;
                            }
                            // While the restaurant does not deliver to the chosen locality, every
                            // add or remove asks for a delivery location instead of changing the
                            // cart.
                            if (mRestaurantDeliverstoLocality) {
                                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(add);
                                // The quantity is raised only when the order accepts the item.
                                // Copies of the same item are then synced, and the list is redrawn
                                // to show the new count.
                                if (fragmentCallbacks != null && fragmentCallbacks.saveItemInOrder(item, true)) {
                                    item.setQuantity(item.getQuantity() + 1);
                                    fragmentCallbacks.setQuantityOfSameItems(item);
                                    MenuCategoryAdapter.this.notifyDataSetChanged();
                                }
                            } else {
                                selectDeliveryLocationDialog();
                            }
                        }
                    });
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mRestaurantDeliverstoLocality){
                                // Removal does nothing when the data callbacks are absent or the
                                // item is not in the cart.
                                if (dmaDataCallbacks == null || item.getQuantity() <= 0) {
                                    return;
                                }
                                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(remove);
                                // Removing the last unit when treats apply and the item has
                                // removal popup text asks for confirmation first. This happens
                                // only for the free treats dish, or for a plan while the free dish
                                // is in the cart. Every other case removes at once.
                                if (dmaDataCallbacks.isTreatsApplicable() && item.getQuantity() == 1 && !StringUtils.isBlank(item.getRemovePopupText())) {
                                    if (item.isTreatsFreeDish() || (item.isPlan() && dmaDataCallbacks.getTreatsFreeDishItem() != null && dmaDataCallbacks.getTreatsFreeDishItem().getQuantity() > 0)) {
                                        showTreatsDialog(item, remove, addNewView, quantityView, add);
                                    } else {
                                        removeItem(item);
                                    }
                                } else {
                                    removeItem(item);
                                }
                            } else {
                                selectDeliveryLocationDialog();
                            }
                        }
                    });
                    // Taps on add and on the quantity label are routed through the add button, so
                    // they share its plan and locality checks.
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewView.performClick();
                        }
                    });

                    quantityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewView.performClick();
                        }
                    });

                } else {

                    // Only customisable rows are clickable. A tap on the row opens the same
                    // selection dialog as the add button.
                    convertView.setClickable(true);
                    convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.VISIBLE);
                    ((ZTextView) convertView.findViewById(R.id.delivery_menu_item_customization))
                            .setTextColor(ResourceUtils.getColor2(R.color.color_new_gold));
                    addNewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.isPlan() && item.getQuantity() > 0) {
                                // a plan already in the cart is not added again
                            } else {
                                if (mRestaurantDeliverstoLocality) {
                                    ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(add);
                                    FragmentManager fm = getChildFragmentManager();
                                    String tag = "ItemSelectionDialog";
                                    // A second dialog is never opened while one with this tag is
                                    // still attached, so repeated taps on add, quantity or the row
                                    // open a single selection dialog.
                                    if (fm.findFragmentByTag(tag) == null) {
                                        try {
                                            DialogFragment itemSelectionDialog = ItemSelectionDialogFragment
                                                    .newInstance(item,
                                                            deliveryMenuInfo.getCurrency(),
                                                            deliveryMenuInfo.isCurrencySuffix());
                                            itemSelectionDialog.show(getChildFragmentManager(),
                                                    tag);
                                            // DialogFragment.show only queues a transaction, so
                                            // pending transactions are run here so that
                                            // getDialog() returns the created dialog and its views
                                            // can be styled straight away.
                                            getChildFragmentManager()
                                                    .executePendingTransactions();

                                            final Dialog d = itemSelectionDialog.getDialog();
                                            //calculate identifier for titleDivider dynamically instead of simple int
                                            String titleDividerString = "android:id/titleDivider";
                                            // These framework view ids are looked up by name at
                                            // runtime, and any lookup may find no view, so each
                                            // panel is styled only when it is found.
                                            int titleDiviserId = d.getContext().getResources().getIdentifier(titleDividerString, "id", "android");
                                            View titleDivider = d.findViewById(titleDiviserId);
                                            if (titleDivider != null) {
                                                try {
                                                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleDivider.getLayoutParams();
                                                    marginLayoutParams.setMargins((int) ResourceUtils.getDimension2(R.dimen.padding_side), 0, (int) ResourceUtils
                                                            .getDimension2(R.dimen.padding_side), 0);
                                                    titleDivider.setLayoutParams(marginLayoutParams);
                                                } catch (Exception e) {
                                                    CrashReporter.logException(e);
                                                }
                                                titleDivider.getLayoutParams().height = (int) ResourceUtils.getDimension2(R.dimen.separator_height);
                                                titleDivider.setBackgroundColor(ResourceUtils.getColor2(R.color.color_separator_background_light));
                                            }

                                            //calculate identifier for topPanel dynamically instead of simple int
                                            String topPanelString = "android:id/topPanel";
                                            int topPanelId = d.getContext().getResources().getIdentifier(topPanelString, "id", "android");
                                            View topPanel = d.findViewById(topPanelId);
                                            if (topPanel != null) {
                                                // Top padding scales with the width field: a width
                                                // of 1080 gives 1080 * 5 / 30 = 180 px. The custom
                                                // panel below gets the same value as bottom padding.
                                                topPanel.setPadding((int) ResourceUtils.getDimension2(R.dimen.padding_side), width * 5 / 30,
                                                        (int) ResourceUtils.getDimension2(R.dimen.padding_side), 0);
                                                topPanel.setBackgroundResource(R.color.color_transparent);
                                            }

                                            //calculate identifier for customPanel dynamically instead of simple int
                                            String customPanelString = "android:id/customPanel";
                                            int customPanelId = d.getContext().getResources().getIdentifier(customPanelString, "id", "android");
                                            View customPanel = d.findViewById(customPanelId);
                                            if (customPanel != null) {
                                                customPanel.setPadding((int) ResourceUtils.getDimension2(R.dimen.padding_side), 0,
                                                        (int) ResourceUtils.getDimension2(R.dimen.padding_side), width * 5 / 30);
                                                customPanel.setBackgroundResource(R.color.color_transparent);
                                            }

                                            //calculate identifier for parentPanel dynamically instead of simple int
                                            String parentPanelString = "android:id/parentPanel";
                                            int parentPanelId = d.getContext().getResources().getIdentifier(parentPanelString, "id", "android");
                                            View parentPanel = d.findViewById(parentPanelId);
                                            if (parentPanel != null) {
                                                ((FrameLayout.LayoutParams) parentPanel.getLayoutParams())
                                                        .gravity = Gravity.CENTER;
                                            }

                                        } catch (Throwable e) {
                                            CrashReporter.logException(e);
                                        }
                                    }
                                } else {
                                    DeliveryMenuFragment.this.selectDeliveryLocationDialog();
                                }
                            }
                        }
                    });

                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mRestaurantDeliverstoLocality) {
                                if (item.getQuantity() <= 0) {
                                    return;
                                }
                                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(remove);
                                // For customisable items the callbacks decide how the saved
                                // quantity drops. The adapter is redrawn afterwards whether or not
                                // they are set.
                                if (fragmentCallbacks != null) {
                                    fragmentCallbacks.decreaseSavedItemQuantity(item);
                                }
                                MenuCategoryAdapter.this.notifyDataSetChanged();
                            } else {
                                selectDeliveryLocationDialog();
                            }
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewView.performClick();
                        }
                    });

                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewView.performClick();
                        }
                    });

                    quantityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewView.performClick();
                        }
                    });
                }

            }

            View container = convertView.findViewById(R.id.delivery_menu_item_container);
            // A new holder is built on every bind, so the treats text always reflects the current
            // data callbacks.
            TreatsItemBottomTextSnippetViewHolder snippetViewHolder = new TreatsItemBottomTextSnippetViewHolder(dmaDataCallbacks, convertView.findViewById(R.id.treats_item_bottom_text_container));
            setUpTreatsUI(container, item, snippetViewHolder);
            // The last child in a group always hides its separator, overriding the banner branch
            // above.
            if(isLastChild){
            	convertView.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.INVISIBLE);
            }

            // Visibility styling runs last, so it applies on top of everything set earlier in this
            // bind.
            if (item.getIsVisible()) {
                changeUiToShowItemIsVisible(convertView);
            } else {
                changeUiToShowItemIsInvisible(convertView);
            }
            return convertView;
        }
    }
}
