package com.library.zomato.ordering.order.menu;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.firstRunOverlay.ViewTarget;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbackListener;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.order.menu.viewholders.TreatsItemBottomTextSnippetViewHolder;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.models.location.DeliverySubzone;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback, ZAnimationInterface {
    public boolean mImageDishViewVisible;
    ShowcaseView showcaseView;
    SharedPreferences prefs;
    Context mContext;
    MenuSearchAdapter searchAdapter;
    boolean destroyed = false;
    View searchContainer, mCartSummary, mCartIcon;
    boolean cartFirstRunShown;
    protected PagerSlidingTabStrip tabs;
    protected NoSwipeViewPager mViewPager;
    protected MenuPagerAdapter mViewPagerAdpater;
    ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    UserAddress userSelectedAddress = new UserAddress();
    ArrayList<ZMenu> mDeliveryMenus = new ArrayList<>();
    ArrayList<ZMenu> mFilteredDeliveryMenus = new ArrayList<>();
    Order mOrder = new Order();
    Order availableOrder = new Order();
    ArrayList<ZMenuItem> mAllItems = new ArrayList<>();
    ArrayList<ZMenuItem> mAllFilteredItems = new ArrayList<>();
    protected boolean isPreAddress;
    private DeliveryMenuActivityCallbacks fragmentCallbacks;
    private DeliveryMenuActivity mActivity;
    private OrderSDK orderSDK;
    private MenuActionBarViewHolder menuActionBarViewHolder;
    private int mDeliverySubzoneId;
    private View getView;
    private ArrayList<ZMenu> mDeliveryMenusAdapterDataset = new ArrayList<>();
    private String TIME_SPENT_ON_MENU_PAGE_T1;
    private String mType;
    private int currentMenuPagerAdapterPosition;
    private DeliverySubzone mDeliverySubzone = new DeliverySubzone();

    /**
     * Sets every chosen quantity back to 0 in all menus. The owning menu is refreshed by its index
     * once per cleared item, so menus with nothing chosen are not redrawn.
     */
    private void resetMenuItem() {
        for (ZMenu zMenu : mDeliveryMenus) {
            ArrayList<ZMenuCategory> categories = zMenu.getCategories();

            for (ZMenuCategory category : categories) {
                ArrayList<ZMenuItem> items = category.getItems();

                for (ZMenuItem item : items) {
                    if (item.getQuantity() > 0) {
                        item.setQuantity(0);
                        refreshList(mDeliveryMenus.indexOf(zMenu));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only location-picker results are handled. Result 101 carries a saved address inside the
        // "addressSelectedBundle" extra, result 102 a subzone in the top-level extras. Any other
        // result goes straight to the superclass.
        if (requestCode == ZUtil.REQUEST_CODE_SELECT_LOCATION) {
            if (resultCode == 101) {
                Bundle bundleOne = data.getBundleExtra("addressSelectedBundle");
                // The "addressSelected" key only has to be present; the address itself is read
                // from "BUNDLE_KEY_SELECTED_ADDRESS".
                if (bundleOne != null && bundleOne.containsKey("addressSelected")) {
                    if (bundleOne.get("BUNDLE_KEY_SELECTED_ADDRESS") != null && bundleOne.get("BUNDLE_KEY_SELECTED_ADDRESS") instanceof UserAddress) {
                        UserAddress userAddress = (UserAddress) bundleOne.get("BUNDLE_KEY_SELECTED_ADDRESS");
                        if (userAddress != null) {
                            // Ids of zero or below count as no address and are not passed to
                            // orderSDK.
                            if (userAddress.getId() > 0) {
                                orderSDK.addressChanged(userAddress);
                            }
                        }
                    }
                }

            } else if (resultCode == 102) {
                Bundle bundleOne = data.getExtras();
                if (bundleOne != null) {
                    // Both keys must exist, but only the location is read; the locality id is
                    // checked for presence only.
                    if (bundleOne.containsKey("BUNDLE_KEY_LOCALITY_ID") && bundleOne.containsKey("BUNDLE_KEY_SELECTED_LOCATION")) {
                        if (bundleOne.getSerializable("BUNDLE_KEY_SELECTED_LOCATION") != null && bundleOne.getSerializable("BUNDLE_KEY_SELECTED_LOCATION") instanceof DeliverySubzone) {
                            DeliverySubzone deliverySubzone = (DeliverySubzone) bundleOne.getSerializable("BUNDLE_KEY_SELECTED_LOCATION");
                            if (deliverySubzone != null) {
                                // Subzone ids of zero or below are ignored.
                                if (deliverySubzone.getSubzoneId() > 0) {
                                    orderSDK.locationChanged(deliverySubzone);
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A subzone and a saved address exclude each other. Choosing a subzone clears
     * userSelectedAddress, and addressSelected zeroes mDeliverySubzoneId. Both need getView set,
     * because the header is looked up from it.
     */
    public void locationSelected(DeliverySubzone deliverySubzone) {
        if (deliverySubzone != null) {
            if (deliverySubzone.getSubzoneId() > 0) {
                mDeliverySubzone = deliverySubzone;
                mDeliverySubzoneId = mDeliverySubzone.getSubzoneId();
                // Reset user address as delivery location has been selected
                userSelectedAddress = null;
                // Update view with selected location
                fillAddressInfo(getView.findViewById(R.id.delivery_menu_page_header));

                checkoutButtonText();
            }
        }
    }

    public void addressSelected(final UserAddress address) {
        if (address != null) {
            if (address.getId() > 0) {
                userSelectedAddress = address;
                userSelectedAddress.setIsSelected(true);
                // A zero subzone id marks that delivery now goes to the saved address.
                mDeliverySubzoneId = 0;
                // Update view with selected address
                fillAddressInfo(getView.findViewById(R.id.delivery_menu_page_header));

                checkoutButtonText();
            }
        }
    }

    /**
     * Time on page runs from the timestamp onStart stores under TIME_SPENT_ON_MENU_PAGE_T1 until
     * now, cut to whole seconds: a stored 1,000 ms and a current 62,500 ms gives 61. With no
     * stored value the default 0 makes the result the whole epoch time in seconds. Prefs are
     * fetched here too because onStart skips them while mActivity is null.
     */
    private void sendToJumboTimeSpentOnMenuPage() {
        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        }
        long mTimeSpentOnMenuPageT2 = (System.currentTimeMillis() - prefs.getLong(TIME_SPENT_ON_MENU_PAGE_T1, 0L));
        long seconds = mTimeSpentOnMenuPageT2 / 1000L;
        AnalyticsTracker.track(AnalyticsEventBuilder.newBuilder()
                .setEventName("O2MenuPageTimeSpent")
                .setValue(String.valueOf(seconds)).build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The report is sent before super.onStop, so each onStart and onStop pair covers one
        // visible period.
        sendToJumboTimeSpentOnMenuPage();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // References are cleared and destroyed is set so later callbacks can tell the fragment is
        // gone. Removing the listener stops calls after destruction.
        fragmentCallbacks = null;
        searchAdapter = null;
        mViewPagerAdpater = null;
        destroyed = true;
        DeliveryMenuActivityCallbackListener.removeCallBack(this);
        super.onDestroy();
    }

    /**
     * Returns true when the back press was handled here, false when the cart fragment was removed.
     */
    @Override
    public boolean onBackPressed() {
        // Back press is checked in order: close the first-run overlay, then the open search box,
        // then the dish image view. Only when none of these is open does the fragment give up the
        // press, and then the cart fragment is removed.
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
            return true;
        } else {
            ZUtil.hideKeyBoard(mActivity);
            boolean onBackPressed = true;
            if (menuActionBarViewHolder != null
                    && menuActionBarViewHolder.menuSearchContainer.getVisibility() == View.VISIBLE
                    && menuActionBarViewHolder.searchEditTextContainer.getVisibility() != View.GONE) {
                restoreActionBar(true);
                onBackPressed = false;
            } else if (mImageDishViewVisible) {
                hideImageDishView();
                onBackPressed = false;
            } else if (mOrder != null && mOrder.getDishes() != null && mOrder.getDishes().size() > 0) {
                ZTracker.logGAEvent(mContext, "O2_CHECKOUT_FLOW", "Back", "Menu");
                // Pre-address and "express" sessions never save the cart; onSaveInstanceState
                // keeps the same rule.
                if (!isPreAddress && !(mType != null && mType.equals("express"))) {
                    saveCurrentOrder();
                }
            } else {
                ZTracker.logGAEvent(mContext, "O2_CHECKOUT_FLOW", "Back", "Menu");
            }

            if (onBackPressed) {
                mActivity.removeCartFragment();
            }
            return !onBackPressed;
        }
    }

    /**
     * Without the dish image view, the toolbar goes back to the normal menu look with search
     * closed. With it, the toolbar turns black and shows "back to menu". modifyActionbar adds a
     * second pass that hides the search views.
     */
    private void restoreActionBar(boolean modifyActionbar) {
        if (mImageDishViewVisible == false) {
            try {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mViewPager.getRootView().getWindowToken(), 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            // Tint the status bar to match the toolbar
            try {
                // setStatusBarColor exists only from Lollipop. The finishing and isAdded checks
                // keep it away from a window that is going away, and any failure just leaves the
                // old color.
                if (ZUtil.isAndroidL() && mActivity != null && !mActivity.isFinishing() && isAdded()) {
                    mActivity.getWindow().setStatusBarColor(ResourceUtils.getColor2(R.color.color_red_dark));
                }
            } catch (Exception e) {
                // ignored
            }
            menuActionBarViewHolder.toolbarBackground.setBackgroundResource(R.color.color_primary);
            menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
            // The checkout text is refreshed only once a restaurant with a positive id is loaded
            // and the cart summary view exists.
            if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null && deliveryMenuInfo.getRestaurant().getId() > 0) {
                if (mCartSummary != null) {
                    checkoutButtonText();
                }
            }

            ((LinearLayout) mCartSummary.findViewById(R.id.action_button_layout)).setGravity(Gravity.CENTER_VERTICAL);
            ((LinearLayout) mCartSummary.findViewById(R.id.action_button_layout)).setGravity(Gravity.RIGHT);
            ((LinearLayout) mCartSummary.findViewById(R.id.action_button_layout)).setPadding(0, 0, (int) ResourceUtils.getDimension2(R.dimen.padding_side), 0);
            ((TextView) mCartSummary.findViewById(R.id.proceedTextView)).setText(R.string.view_cart);

            menuActionBarViewHolder.searchEditText.setVisibility(View.GONE);
            menuActionBarViewHolder.searchEditTextContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.GONE);
            menuActionBarViewHolder.searchIcon.setVisibility(View.VISIBLE);
            menuActionBarViewHolder.homeIconContainer.setVisibility(View.VISIBLE);
            removingDishImageChangesInActionBar();
            menuActionBarViewHolder.menuSearchContainer.setVisibility(View.VISIBLE);

            if (modifyActionbar) {
                hidingSearchViewsFromActionBar();
            }
            setActionBarContent();
            if (fragmentCallbacks != null) {
                fragmentCallbacks.setSearchCalled(false);
            }
            mCartIcon.setVisibility(View.VISIBLE);
        } else {
            // Tint the status bar to match the dish image background
            try {
                if (ZUtil.isAndroidL() && mActivity != null && !mActivity.isFinishing() && isAdded()) {
                    mActivity.getWindow().setStatusBarColor(ResourceUtils.getColor2(R.color.color_black));
                }
            } catch (Exception e) {
                // ignored
            }
            // In this mode the bottom cart summary is concealed, so the toolbar cart shows
            // whenever the order has at least one dish.
            if (mOrder != null && mOrder.getDishes() != null && !(mOrder.getDishes().isEmpty())) {
                menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.VISIBLE);
            } else {
                menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
            }
            concealCartSummary();
            menuActionBarViewHolder.toolbarBackground.setBackgroundColor(Color.BLACK);
            menuActionBarViewHolder.actionBarTitle.setText(ResourceUtils.getString3(R.string.back_to_menu));
            menuActionBarViewHolder.actionBarTitle.setBackgroundResource(0);
            menuActionBarViewHolder.actionBarTitle.setEnabled(false);
            menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.GONE);
        }
    }

    private void removingDishImageChangesInActionBar() {
        menuActionBarViewHolder.toolbarBackground.setBackgroundResource(R.color.color_primary);
        menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
        // The home icon is shown only while the search box is not visible.
        if (menuActionBarViewHolder.searchEditTextContainer.getVisibility() == View.VISIBLE) {
            menuActionBarViewHolder.homeIconContainer.setVisibility(View.GONE);
        } else {
            menuActionBarViewHolder.homeIconContainer.setVisibility(View.VISIBLE);
        }

    }

    private void hidingSearchViewsFromActionBar() {
        menuActionBarViewHolder.searchEditText.setVisibility(View.GONE);
        menuActionBarViewHolder.searchEditTextContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        menuActionBarViewHolder.searchIcon.setVisibility(View.VISIBLE);
        menuActionBarViewHolder.homeIconContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay is recorded as shown, in both the field and the "cartFirstRunShown" pref, before
     * it is built. prefs must already be set here. The array holds the title and body strings,
     * then a value read by ZUtil.showFirstRun.
     */
    public void showCartFirstRun() {
        HashMap targets = new HashMap<>();
        ViewTarget viewTarget = new ViewTarget(mCartIcon);
        targets.put(viewTarget, new int[]{
                R.string.view_cart,
                R.string.first_run_cart,
                3});
        Set targetSet = targets.entrySet();
        Iterator iter = targetSet.iterator();
        cartFirstRunShown = true;
        prefs.edit().putInt("cartFirstRunShown", 1).commit();
        showcaseView = ZUtil.showFirstRun(targets, iter, mActivity);
    }

    @Override
    public void beforeAnimation(View view, int animationType) {
    }

    @Override
    public void duringAnimation(View view, int animationType) {
    }

    @Override
    public void afterAnimation(View view, int animationType) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // While mActivity is not yet set, prefs stay null and no start time is stored.
        if (prefs == null && mActivity != null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(TIME_SPENT_ON_MENU_PAGE_T1, (System.currentTimeMillis()));
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null && deliveryMenuInfo.getRestaurant().getId() > 0) {
            if (mCartSummary != null) {
                checkoutButtonText();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The order is saved except in pre-address and express sessions. Open item, group and
        // delivery-closed dialogs are dismissed so they are not recreated on restore.
        if (!isPreAddress && !(mType != null && mType.equals("express"))) {
            saveCurrentOrder();
        }
        outState.putBoolean("savedState", true);
        outState.putSerializable("currentSelectedAddress", userSelectedAddress);
        Fragment prev = getChildFragmentManager().findFragmentByTag("ItemSelectionDialog");
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }
        Fragment prev2 = getChildFragmentManager().findFragmentByTag("GroupSelectionDialog");
        if (prev2 != null && prev2 instanceof DialogFragment) {
            ((DialogFragment) prev2).dismiss();
        }

        Fragment prev3 = getChildFragmentManager().findFragmentByTag("DeliveryClosedDialog");
        if (prev3 != null && prev3 instanceof DialogFragment) {
            ((DialogFragment) prev3).dismiss();
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Every key is optional, and a missing key leaves the field's current value. A restored
     * address with a positive id is marked selected again.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("currentOrder")) {
            availableOrder = (Order) savedInstanceState.getSerializable("currentOrder");
        }
        if (savedInstanceState.containsKey("currentSelectedAddress")) {
            userSelectedAddress = (UserAddress) savedInstanceState.getSerializable("currentSelectedAddress");

            if (userSelectedAddress != null) {
                if (userSelectedAddress.getId() > 0) {
                    userSelectedAddress.setIsSelected(true);
                }
            }
        }
        if (savedInstanceState.containsKey("currentDeliveryMenuInfo")) {
            deliveryMenuInfo = (ZMenuInfo) savedInstanceState.getSerializable("currentDeliveryMenuInfo");
        }
    }

    /**
     * Each item gets one style. Plain items get the default ripple and no treats footer. Plans get
     * the plan ripple and elevation, with no footer. Free treats dishes bind the footer. An item
     * that is both a plan and a free dish is styled as a plan.
     */
    private void setUpTreatsUI(View root, ZMenuItem zMenuItem, TreatsItemBottomTextSnippetViewHolder treatsItemBottomTextSnippetViewHolder) {
        if (!zMenuItem.isTreatsFreeDish() && !zMenuItem.isPlan()) {
            treatsItemBottomTextSnippetViewHolder.root.setVisibility(View.GONE);
            UiUtils.setBackgroundCompat(root, ResourceUtils.getDrawable2(R.drawable.feedback_ripple));
        } else if (zMenuItem.isPlan()) {
            treatsItemBottomTextSnippetViewHolder.root.setVisibility(View.GONE);
            UiUtils.setBackgroundCompat(root, ResourceUtils.getDrawable2(R.drawable.ordersdk_treats_plan_feedback_ripple));
            UiUtils.setElevationCompat(root, ResourceUtils.getDimensionPixelOffset2(R.dimen.elevation_regular), false);
        } else if (zMenuItem.isTreatsFreeDish()) {
            treatsItemBottomTextSnippetViewHolder.bind(zMenuItem);
            UiUtils.setBackgroundCompat(root, ResourceUtils.getDrawable2(R.drawable.ordersdk_treats_dish_feedback_ripple));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through the activity's back handling.
            case android.R.id.home:
                mActivity.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showOnlyTagFilteredDishes() {
        if (mFilteredDeliveryMenus != null && !mFilteredDeliveryMenus.isEmpty()) {
            mViewPager.setAlpha(0.5f);
            // The adapter is swapped in onAnimationStart, so the new pages fade in from half
            // opacity over 300 ms. An empty filtered list leaves the pager unchanged.
            mViewPager.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    initializeMenuPagerAdapter(mFilteredDeliveryMenus);
                    setSelectedMenuPagerPosition();
                    // When the filtered item list is empty, the search adapter keeps its previous
                    // items.
                    if (mAllFilteredItems != null && !mAllFilteredItems.isEmpty()) {
                        initializeMenuSearchAdapter(mAllFilteredItems);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void resetMenuPagerPosition() {
        if (mViewPagerAdpater.getCount() > 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Brings back the saved page, clamped to the last page: a saved 5 with 3 pages selects page 2.
     * A saved 0 or an empty adapter leaves the pager where it is.
     */
    private void setSelectedMenuPagerPosition() {
        if (mViewPagerAdpater.getCount() > 0 && currentMenuPagerAdapterPosition > 0) {
            if (currentMenuPagerAdapterPosition <= mViewPagerAdpater.getCount() - 1) {
                mViewPager.setCurrentItem(currentMenuPagerAdapterPosition);
            } else {
                int newPosition = mViewPagerAdpater.getCount() - 1;
                mViewPager.setCurrentItem(newPosition);
            }
        }
    }

    private void showAllDishes() {
        if (mDeliveryMenus != null && !mDeliveryMenus.isEmpty()) {
            mViewPager.setAlpha(0.5f);
            mViewPager.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    initializeMenuPagerAdapter(mDeliveryMenus);
                    setSelectedMenuPagerPosition();
                    if (mAllItems != null && !mAllItems.isEmpty()) {
                        initializeMenuSearchAdapter(mAllItems);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Refreshes the existing menu pager adapter with the given menus, or creates the adapter when it is missing.
     *
     * @param deliveryMenus menus to show in the pager
     */
    private void initializeMenuPagerAdapter(ArrayList<ZMenu> deliveryMenus) {
        // A null list does nothing. When the adapter already exists, its dataset is replaced in
        // place and both the pager and the tab strip are notified, so tab titles follow the new
        // pages.
        if (deliveryMenus != null) {
            // The create path fills the dataset from duplicateZMenusWithItems, not from the
            // argument.
            if (mViewPager.getAdapter() == null || mViewPagerAdpater == null) {
                mDeliveryMenusAdapterDataset = duplicateZMenusWithItems();
                mViewPagerAdpater = new MenuPagerAdapter();
                mViewPager.setAdapter(mViewPagerAdpater);
                tabs.setViewPager(mViewPager);
            } else {
                mDeliveryMenusAdapterDataset.clear();
                mDeliveryMenusAdapterDataset.addAll(deliveryMenus);
                mViewPagerAdpater.notifyDataSetChanged();
                tabs.notifyDataSetChanged();
            }
        }
    }
}
