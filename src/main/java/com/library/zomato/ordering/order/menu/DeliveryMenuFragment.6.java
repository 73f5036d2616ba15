package com.library.zomato.ordering.order.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.EditTexts.EditTextStandard;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.tracking.AnalyticsBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback, ZAnimationInterface {

    public boolean mImageDishViewVisible;
    ListView searchListView;
    ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    UserAddress userSelectedAddress = new UserAddress();
    Order mOrder = new Order();
    Context mContext;
    SharedPreferences prefs;
    View mOrderDishView, mCartSummary, mCartIcon;
    protected  int width;
    private DeliveryMenuActivity mActivity;
    private int resId;
    private boolean mRestaurantDeliverstoLocality;

    private void refreshAddButtonsUI(View addItemView, View leftCurve, TextView v1, TextView v2, TextView v3, TextView v4) {
        int cornerRadius = ResourceUtils.getDimensionPixelOffset2(R.dimen.corner_radius_small);

        // The add control is green when the restaurant delivers to the chosen locality and grey
        // otherwise. In both branches v1 and v3 keep white text on a solid fill, while v2 and v4
        // keep coloured text on a white fill.
        if (mRestaurantDeliverstoLocality) {
            ((ZTextView) addItemView.findViewById(R.id.delivery_menu_item_add_text)).setCustomColor(ResourceUtils.getColor2(R.color.z_green_font_color_feedback));
            ((ZTextView) addItemView.findViewById(R.id.delivery_menu_item_add)).setCustomColor(ResourceUtils.getColor2(R.color.z_green_font_color_feedback));
            addItemView.setBackgroundResource(R.drawable.ordersdk_additem_default_round_corner_borders_green);

            ((ZTextView) v4).setCustomColor(ResourceUtils.getColor2(R.color.z_green_font_color_feedback));
            ((ZTextView) v2).setCustomColor(ResourceUtils.getColor2(R.color.z_green_font_color_feedback));
            ((ZTextView) v1).setCustomColor(ResourceUtils.getColor2(R.color.z_white_text_selector));
            ((ZTextView) v3).setCustomColor(ResourceUtils.getColor2(R.color.z_white_text_selector));
            UiUtils.setBorderedRoundedBackground(v1, ResourceUtils
                    .getColor2(R.color.color_green_feedback), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, ResourceUtils.getColor2(R.color.color_green_feedback));
            // v3's radii are the mirror of those given to v1 and v4, so v3 is rounded on the
            // opposite side from them.
            UiUtils.setBorderedRoundedBackground(v3, ResourceUtils
                    .getColor2(R.color.color_green_feedback), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, ResourceUtils.getColor2(R.color.color_green_feedback));
            UiUtils.setBorderedBackground(v2, ResourceUtils.getColor2(R.color.color_white), 0.0F, ResourceUtils.getColor2(R.color.color_green_feedback));

            UiUtils.setBorderedRoundedBackground(v4, ResourceUtils
                    .getColor2(R.color.color_white), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, ResourceUtils.getColor2(R.color.color_green_feedback));
        } else {
            ((ZTextView) addItemView.findViewById(R.id.delivery_menu_item_add_text)).setCustomColor(ResourceUtils.getColor2(R.color.color_text_grey));
            ((ZTextView) addItemView.findViewById(R.id.delivery_menu_item_add)).setCustomColor(ResourceUtils.getColor2(R.color.color_text_grey));
            addItemView.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_grey);
            addItemView.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_grey);
            // leftCurve is restyled only in this branch. The green branch leaves its background as
            // it was.
            leftCurve.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_grey);
            ((ZTextView) v4).setCustomColor(ResourceUtils.getColor2(R.color.color_text_grey));
            ((ZTextView) v2).setCustomColor(ResourceUtils.getColor2(R.color.color_text_grey));
            ((ZTextView) v1).setCustomColor(ResourceUtils.getColor2(R.color.z_white_text_selector));
            ((ZTextView) v3).setCustomColor(ResourceUtils.getColor2(R.color.z_white_text_selector));
            UiUtils.setBorderedRoundedBackground(v1, ResourceUtils
                    .getColor2(R.color.color_text_grey), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, ResourceUtils.getColor2(R.color.color_text_grey));
            UiUtils.setBorderedRoundedBackground(v3, ResourceUtils
                    .getColor2(R.color.color_text_grey), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, ResourceUtils.getColor2(R.color.color_text_grey));
            UiUtils.setBorderedBackground(v2, ResourceUtils.getColor2(R.color.color_white), 0.0F, ResourceUtils.getColor2(R.color.color_text_grey));

            UiUtils.setBorderedRoundedBackground(v4, ResourceUtils
                    .getColor2(R.color.color_white), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, ResourceUtils.getColor2(R.color.color_text_grey));
        }
    }

    /**
     * The flag is set only when the animation actually starts, not when this method is called. The
     * view is made visible before the animation runs so the slide is drawn.
     */
    private void switchToOrderDishView(final ZMenuItem item) {
        if (!mImageDishViewVisible) {
            setAlphaOneForToolBar();
            Animation slideInUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom);
            // The fixed 200 ms replaces whatever duration the slide_in_bottom resource declares.
            slideInUp.setDuration(200);
            mOrderDishView.setVisibility(View.VISIBLE);
            slideInUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mImageDishViewVisible = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dish details are filled in and the open event is sent only after the slide
                    // has finished.
                    fillOrderDishInfo(item);
                    sendJumboEventForOpeningDishImage(item);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mOrderDishView.startAnimation(slideInUp);
        }
    }

    /**
     * Nothing is tracked for a null item. var1 carries resId and var2 carries the item's id.
     */
    private void sendJumboEventForOpeningDishImage(ZMenuItem item) {
        if (item != null) {
            AnalyticsTracker.track(AnalyticsBuilder.newBuilder().setEventName("O2MenuItemImageOpen").setVar1(String.valueOf(resId)).setVar2(String.valueOf(item.getId())).build());
        }
    }

    private void saveCurrentOrder() {
        if (prefs != null) {
            // A cart is written to the cache only when at least one dish has a quantity above
            // zero. A dish list that is empty or holds only zero quantities clears the cached cart
            // instead. When prefs is null neither happens, and any earlier cart stays in the
            // cache.
            if (mOrder != null && mOrder.getDishes() != null && mOrder.getDishes().size() > 0) {
                ArrayList<OrderItem> dishList = mOrder.getDishes();
                boolean itemExists = false;
                for (int i = 0; i < dishList.size(); i++) {
                    if (dishList.get(i).getQuantity() > 0) {
                        itemExists = true;
                        break;
                    }
                }

                if (itemExists) {
                    AnalyticsTracker.track(AnalyticsBuilder.newBuilder().setEventName("O2SavedCart").build());
                    SavedCart cart = new SavedCart();
                    cart.setRestaurant(deliveryMenuInfo.getRestaurant());
                    cart.setOrder(mOrder);

                    // An address is attached only when its id is above zero, so a blank default
                    // UserAddress is never saved with the cart.
                    if (userSelectedAddress != null && userSelectedAddress.getId() > 0) {
                        cart.setUserAddress(userSelectedAddress);
                    }

                    cart.setTimestamp(System.currentTimeMillis());

                    ZUtil.updateSavedCartInCache(cart);
                } else {
                    ZUtil.removeSavedCartFromCache();
                }
            } else {
                ZUtil.removeSavedCartFromCache();
            }
        }
    }

    /**
     * The dialog is shown only while the fragment is attached and the activity is valid. Any
     * exception raised while building or showing it is logged rather than thrown.
     */
    private void selectDeliveryLocationDialog() {
        try {
            if (isAdded() && !DeviceUtils.isActivityInvalid(mActivity)) {
                new CustomDialog.Builder(mActivity).setTitle(ResourceUtils.getString3(R.string.sorry))
                        .setMessage(ResourceUtils.getString3(R.string.select_valid_location_message))
                        .setPositiveButtonText(ResourceUtils.getString3(R.string.select_location_caps))
                        .setNegativeButtonText(ResourceUtils.getString3(R.string.cancel_caps))
                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked(CustomDialog dialog) {
                                // The location picker is started before the dialog is dismissed.
                                selectLocation();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show().setCancelable(true);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Bottom padding keeps the last search results clear of the cart summary. With no visible
     * summary the padding goes back to zero.
     */
    public void adjustMenuSearchListPadding() {
        if (mCartSummary != null && mCartSummary.getVisibility() == View.VISIBLE) {
            View minOrderWarningLayout = mCartSummary.findViewById(R.id.min_order_warning_text);
            // With the minimum-order warning showing, the list is padded by the whole summary
            // height. Otherwise the warning bar's height is taken off. For example, a 150 px
            // summary and a 40 px bar give 110 px of bottom padding.
            if (minOrderWarningLayout.getVisibility() == View.VISIBLE) {
                searchListView.setPadding(0, 0, 0, mCartSummary.getHeight());
            } else {
                searchListView.setPadding(0, 0, 0, mCartSummary.getHeight() - (int) ResourceUtils.getDimension2(R.dimen.ordersdk_min_order_bar));
            }
        } else {
            searchListView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Puts back the standard side and small vertical padding on the cart icon.
     */
    public void restoreMCartIconPadding() {
        if (mCartIcon != null) {
            int horizontal = (int) ResourceUtils.getDimension2(R.dimen.padding_side);
            int vertical = (int) ResourceUtils.getDimension2(R.dimen.padding_small);
            mCartIcon.setPadding(horizontal, vertical, horizontal, vertical);
        }
    }

    /**
     * Looks up the toolbar and search views once so that bind() can style them and attach
     * listeners.
     */
    private class MenuActionBarViewHolder {


        public View actionBarDeliversToLabel, actionBarOverlay, searchCloseIcon,
                searchProgressLoader, homeIconContainer, actionBarCartContainer,
                searchIcon, menuSearchContainer, actionBarTitleContainer, toolbarBackground;
        public EditTextStandard searchEditText;
        public View searchEditTextContainer;
        public ZTextView actionBarTitle, actionBarLocality, actionBarItemImageViewHeaderCount;
        public IconFont backIcon, actionBarTitleDropdown;

        public MenuActionBarViewHolder(View view) {
            backIcon = (IconFont) view.findViewById(R.id.custom_back_icon);
            toolbarBackground = view.findViewById(R.id.toolbar_background);
            homeIconContainer = view.findViewById(R.id.home_icon_container);
            actionBarTitle = (ZTextView) view.findViewById(R.id.title);
            actionBarTitleDropdown = (IconFont) view.findViewById(R.id.title_dropdown);
            actionBarDeliversToLabel = view.findViewById(R.id.delivers_to_label);
            actionBarOverlay = view.findViewById(R.id.actionbar_overlay);
            actionBarCartContainer = view.findViewById(R.id.actionbar_cart_container);
            searchIcon = view.findViewById(R.id.search_icon);
            searchEditText = (EditTextStandard) view.findViewById(R.id.menu_search);
            searchEditTextContainer = view.findViewById(R.id.menu_search_edittext_container);
            actionBarLocality = (ZTextView) view.findViewById(R.id.sub_title);
            actionBarItemImageViewHeaderCount = (ZTextView) view.findViewById(R.id.actionbar_order_count);
            actionBarTitleContainer = view.findViewById(R.id.title_container);
            searchCloseIcon = view.findViewById(R.id.menu_search_close);
            searchProgressLoader = view.findViewById(R.id.menu_search_loader);
            menuSearchContainer = view.findViewById(R.id.menu_search_container);

        }

        public void bind() {
            UiUtils.setStatusBarColor2(mActivity, R.color.color_red_dark);
            actionBarTitle.setText("");
            actionBarTitleDropdown.setVisibility(View.GONE);
            backIcon.setTextColor(ContextCompat.getColor(mActivity, R.color.color_white));

            // Title and locality are both sized to the fragment's width minus the
            // drawer_user_container_height dimension, so they line up with each other.
            actionBarTitleContainer.getLayoutParams().width = width - (int) ResourceUtils.getDimension2(R.dimen.drawer_user_container_height);
            actionBarLocality.getLayoutParams().width = width - (int) ResourceUtils.getDimension2(R.dimen.drawer_user_container_height);

            toolbarBackground.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_primary));
            toolbarBackground.setAlpha(1);

            backIcon.setShadowOnIconfont(false);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });

            // The right padding scales with width. For example, a width of 1080 px gives 27 px.
            searchCloseIcon.setPadding(0, 0, width / 40, 0);
            searchCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged with an empty string, so
                    // searchTextChanged also runs for the cleared query.
                    searchCloseIcon.setVisibility(View.GONE);
                    if (searchEditText != null) {
                        searchEditText.setText("");
                    }
                }
            });
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts while the search field is hidden. Repeat taps then neither log
                    // analytics again nor wipe text already typed.
                    if (searchEditText.getVisibility() != View.VISIBLE) {
                        AnalyticsTracker.track(AnalyticsBuilder.newBuilder().setEventName("O2MenuSearchClicked").build());
                        ZTracker.logGAEvent(mContext, "O2_SEARCH", "Dish", "MenuPage");
                        searchEditTextContainer.setVisibility(View.VISIBLE);

                        searchEditText.setVisibility(View.VISIBLE);
                        searchEditText.setText("");

                        searchIcon.setVisibility(View.GONE);

                        homeIconContainer.setVisibility(View.GONE);
                        toolbarBackground.setAlpha(1);
                        searchEditText.requestFocus();
                        // show keyboard
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 200);
                        searchIconClickedCallback();
                    }
                }
            });
            // The locality, title, "delivers to" label and dropdown all open the same location
            // selection.
            actionBarLocality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarLocationSelectionClicked();
                }
            });
            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarLocationSelectionClicked();
                }
            });
            actionBarDeliversToLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarLocationSelectionClicked();
                }
            });
            actionBarTitleDropdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolbarLocationSelectionClicked();
                }
            });
            // The search icon starts hidden. Its click listener can only fire once other code
            // makes it visible.
            searchIcon.setVisibility(View.GONE);
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // The close icon is shown for any non-empty text and hidden for empty text.
                    // Its visibility is changed only when it differs from the target state.
                    if (text.length() == 0 && searchCloseIcon.getVisibility() != View.GONE) {
                        searchCloseIcon.setVisibility(View.GONE);
                    }
                    if (text.length() >= 1 && searchCloseIcon.getVisibility() != View.VISIBLE) {
                        searchCloseIcon.setVisibility(View.VISIBLE);
                    }

                    // Called on every change, including when the query becomes empty.
                    searchTextChanged(s.toString(), searchProgressLoader);
                }
            });
        }
    }

    /**
     * Adapter for menu search results. Its count comes from filtered rather than from the list
     * handed to ArrayAdapter.
     */
    private class MenuSearchAdapter extends ArrayAdapter<ZMenuItem> {

        boolean mListIsRightShifted = false;
        public ArrayList<ZMenuItem> objects;
        public ArrayList<ZMenuItem> filtered;
        private Filter filter;

        public MenuSearchAdapter(Context context, int textViewResourceId, ArrayList<ZMenuItem> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            // filtered starts as a shallow copy of objects. Removing entries from filtered leaves
            // objects intact, but both lists share the same ZMenuItem instances.
            this.filtered = (ArrayList<ZMenuItem>) objects.clone();
        }

        @Override
        public int getCount() {
            // A null filtered list is reported as an empty list.
            return filtered != null ? filtered.size() : 0;
        }

    }

}
