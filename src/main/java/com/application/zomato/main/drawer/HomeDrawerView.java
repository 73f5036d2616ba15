/*
 * Drives a side-navigation panel whose cells, sub-drawer rows and badges are all views looked up
 * from one root view in the constructor. User data, wallet balance, membership updates from the
 * AppSession observable and the count callbacks decide which cells and badges show and what their
 * subtext says. Every click lands in onClick, which either forwards a named event to the
 * DrawerListener or, for four cells, slides a sub-drawer in from the left and records it as
 * activeDrawer. Back rows and isTabVisible slide it out again. Most click listeners are attached
 * only in refreshContent, which is reached only through retry.
 */
package com.application.zomato.main.drawer;

import android.animation.Animator;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.listeners.AppFragmentHost;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.main.Retryable;
import com.application.zomato.main.TabChangeListener;
import com.application.zomato.main.TabPositionListener;
import com.application.zomato.main.TabVisibilityChecker;
import com.application.zomato.model.UserData;
import com.application.zomato.utils.AppSession;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.model.RedMembership;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Drawer view class.
 */
public class HomeDrawerView implements View.OnClickListener, AppFragmentHost, Home.UserDataListener, TabChangeListener, TabPositionListener, TabVisibilityChecker, Retryable, Observer {

    /**
     * Root layout from the constructor; its current width sets how far off-screen the sub-drawers
     * start and end when they slide.
     */
    private View rootView;

    private UserData userData;

    /**
     * Sub-drawer currently slid in, or null when none is open. It is set by the four expand cases
     * in onClick and cleared by the back rows and by isTabVisible, which reads it to decide what
     * to return.
     */
    private View activeDrawer;

    /**
     * Top-level cells; their view ids are the cases onClick switches on, and several have
     * visibility or subtext driven by the update methods.
     */
    private ZCustomLabelCell homeCell;
    private ZCustomLabelCell feedCell;
    private ZCustomLabelCell nearbyCell;
    private ZCustomLabelCell reviewDraftsCell;
    private ZCustomLabelCell topFoodiesCell;
    private ZCustomLabelCell onlineOrdersCell;
    private ZCustomLabelCell tableBookingsCell;
    private ZCustomLabelCell zomatoGoldCell;
    private ZCustomLabelCell moreTabCell;

    private TextView feedbackText;
    private TextView rateUsText;

    /**
     * Rows of the order sub-drawer, looked up inside orderDrawer. The credits text is cast to
     * TextView in onWalletUpdated, and orderChatBadge is cast to ZTextView in onTabSelected, so
     * the layout must use those types.
     */
    private View orderDrawer;
    private View zcreditsText;
    private View orderBack;
    private View addressBook;
    private View paymentOptions;
    private View orderHistory;
    private View favouriteOrders;
    private View treatsMembership;
    private View freeMeals;
    private View zomatoCredits;
    private View chatWithZomato;

    /**
     * Rows of the table reservation sub-drawer; tableChatBadge is cast to ZTextView in
     * onTabUnselected.
     */
    private View tableReservationDrawer;
    private View tableReservationBack;
    private View bookingHistory;
    private View tableChatWithZomato;

    /**
     * Rows of the more-tab sub-drawer; viewAddedPlaces is the only one whose visibility changes,
     * through onUserDataChanged.
     */
    private View moreTabDrawer;
    private View moreTabBack;
    private View drawerAbout;
    private View addAPlace;
    private View viewAddedPlaces;
    private View connectedAccounts;
    private View findFriends;
    private View inviteFriends;
    private View settings;
    private View signOut;

    /**
     * Rows of the gold sub-drawer; redChatBadge is cast to ZTextView in onTabReselected.
     */
    private View goldDrawer;
    private View goldBack;
    private View redPlan;
    private View redVisitHistory;
    private View redChatSupport;
    private View redChatBadge;
    private View goldReferralPage;

    private View orderChatBadge;
    private View tableChatBadge;

    /**
     * True from the start of a slide-in until it ends or is cancelled. The expand cases in onClick
     * check it, so a second expand tap during a slide-in is ignored. Slide-outs never change it.
     */
    private boolean animating = false;

    /**
     * Target of every navigation event; onClick calls it with no null check, so the constructor
     * must receive a non-null listener.
     */
    DrawerListener listener;
    /**
     * Latest membership delivered by the AppSession observer, null until one arrives.
     * refreshContent re-applies it, and the landing-page click in showGoldProceed reads this field
     * when the click happens.
     */
    private RedMembership membership;

    /**
     * The four sub-drawer bind calls must run before any listener setup or update method, since
     * those dereference the looked-up rows. The last step registers with the AppSession singleton,
     * which then holds a reference to this object.
     */
    public HomeDrawerView(View view, DrawerListener listener) {
        this.listener = listener;
        rootView = view;

        homeCell = (ZCustomLabelCell) view.findViewById(R.id.home);
        feedCell = (ZCustomLabelCell) view.findViewById(R.id.feed);
        nearbyCell = (ZCustomLabelCell) view.findViewById(R.id.nearby);
        reviewDraftsCell = (ZCustomLabelCell) view.findViewById(R.id.review_drafts);
        topFoodiesCell = (ZCustomLabelCell) view.findViewById(R.id.top_foodies);
        onlineOrdersCell = (ZCustomLabelCell) view.findViewById(R.id.online_orders);
        tableBookingsCell = (ZCustomLabelCell) view.findViewById(R.id.table_bookings);
        zomatoGoldCell = (ZCustomLabelCell) view.findViewById(R.id.zomato_gold);
        moreTabCell = (ZCustomLabelCell) view.findViewById(R.id.more_tab);
        feedbackText = (TextView) view.findViewById(R.id.feedback_text);
        rateUsText = (TextView) view.findViewById(R.id.rate_us_text);

        bindOrderDrawer(view);
        bindTableReservationDrawer(view);
        bindMoreTabDrawer(view);
        bindGoldDrawer(view);

        AppSession.getInstance().addObserver(this);
    }

    @Override
    public void retry() {
        // Re-runs the full refresh. This is also the only route to setClickListeners, so cells
        // stay unclickable until retry has been called once.
        refreshContent();
    }

    private void refreshContent() {
        // The order matters here. setClickListeners points the gold cell at this, then
        // updateZomatoGold may replace that listener. For example, if isRedMember is true and
        // isUserRed is false, showGoldProceed installs the landing-page listener, so a tap opens
        // the landing page instead of the gold sub-drawer.
        setClickListeners();
        updateTopFoodies();
        updateOnlineOrders();
        updateZomatoGold(membership);
        updateTableBookings();
    }

    /**
     * Updates the Top Foodies section
     */
    private void updateTopFoodies() {
        // Shown only when AppUtils.isSubscribedUser() returns true; this is recomputed on each
        // refresh.
        topFoodiesCell.setVisibility(AppUtils.isSubscribedUser() ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates Table Bookings section
     */
    private void updateTableBookings() {
        // Hidden only when there is no logged-in user and AppUtils.isMezzoEnabled() is false;
        // either condition alone shows the cell. For example, a logged-out user with
        // isMezzoEnabled true still sees it.
        if (!AppUtils.hasLoggedInUser() && !AppUtils.isMezzoEnabled()) {
            tableBookingsCell.setVisibility(View.GONE);
        } else {
            tableBookingsCell.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the gold cell when the membership allows it, hides it otherwise
     */
    private void updateZomatoGold(RedMembership membership) {
        // There are three outcomes. A null membership or one with neither flag hides the cell.
        // isUserRed true gives the promo style whatever isRedMember says. isRedMember true with
        // isUserRed false gives the proceed style.
        if (membership != null && (membership.isRedMember() || membership.isUserRed())) {
            if (membership.isUserRed()) {
                showGoldPromo();
            } else {
                showGoldProceed();
            }
        } else {
            zomatoGoldCell.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the gold cell without the proceed arrow; a click opens the landing page
     */
    private void showGoldProceed() {
        // The anonymous listener replaces the one set by setClickListeners, so this cell no longer
        // reaches the zomato_gold case in onClick. It reads the membership field at click time, so
        // a later observer update changes which landing page is passed.
        zomatoGoldCell.setShowProceed(false);

        zomatoGoldCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRedPlanBannerClicked(membership.getLandingPage());
            }
        });
        zomatoGoldCell.setVisibility(View.VISIBLE);
        zomatoGoldCell.setSubTextVisibility(View.GONE);
    }

    /**
     * Shows the gold cell with the proceed arrow and the gold info subtext
     */
    private void showGoldPromo() {
        // The listener is this, so a tap reaches the zomato_gold case in onClick and slides in the
        // gold sub-drawer, unless animating is true.
        zomatoGoldCell.setShowProceed(true);
        zomatoGoldCell.setVisibility(View.VISIBLE);
        zomatoGoldCell.setOnClickListener(this);
        zomatoGoldCell.setSubtextString(ResourceUtils.getString(R.string.gold_info_string));

        zomatoGoldCell.setSubTextVisibility(View.VISIBLE);
    }

    /**
     * Update Online order section
     */
    private void updateOnlineOrders() {
        // Without an access token it returns at once, leaving the cell, free meals row and treats
        // row exactly as they were.
        if (!AppUtils.hasAccessToken()) {
            return;
        }
        // The cell shows when ordering is enabled, or when the preference "hasOrderedBefore" is
        // true. Both paths also refresh the free meals and treats rows. For example, ordering
        // disabled with hasOrderedBefore false hides the cell and leaves those rows untouched.
        if (AppUtils.isOnlineOrderingEnabled()) {
            onlineOrdersCell.setVisibility(View.VISIBLE);
            updateReferral();
            updateTreats();
        } else {
            if (AppPreferences.getBoolean("hasOrderedBefore", false)) {
                onlineOrdersCell.setVisibility(View.VISIBLE);
                updateReferral();
                updateTreats();
            } else {
                onlineOrdersCell.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update referrals
     */
    private void updateReferral() {
        // Both preference flags default to false when unset, so a fresh install hides the free
        // meals row.
        boolean referralFromStorage = AppPreferences.getBoolean("referralEnabled", false);
        boolean canApplyReferralPromo = AppPreferences.getBoolean("canApplyReferralPromo", false);
        updateFreeMeals(referralFromStorage, canApplyReferralPromo);

    }

    /**
     * Updates the treats membership cell
     */
    private void updateTreats() {
        boolean isSubscribed = AppPreferences.getBoolean("treatsIsSubscribed", false);
        String treatsMembershipUrl = AppPreferences.getString("treatsMembershipUrl", "");
        String treatsMembershipStatus = AppPreferences.getString("treatsMembershipStatus", "");
        String treatsMembershipStatusColor = AppPreferences.getString("treatsMembershipStatusColor", "");

        // The treats row shows only when the subscribed flag is true and the URL is non-blank; the
        // URL is only tested, never displayed. A blank status keeps whatever subtext the row
        // already had. The colour is applied only after ZUtil.isValidColor passes, because
        // Color.parseColor throws IllegalArgumentException on strings it cannot parse.
        if (isSubscribed && !StringUtils.isBlank(treatsMembershipUrl)) {
            if (!StringUtils.isBlank(treatsMembershipStatus)) {
                ((ZCustomLabelCell) treatsMembership).setSubtextString(treatsMembershipStatus);
            }
            if (!StringUtils.isBlank(treatsMembershipStatusColor) && ZUtil.isValidColor(treatsMembershipStatusColor)) {
                ((ZCustomLabelCell) treatsMembership).setCustomSubTitleTextColor(Color.parseColor(treatsMembershipStatusColor));
            }
            treatsMembership.setVisibility(View.VISIBLE);
        } else {
            treatsMembership.setVisibility(View.GONE);
        }
    }

    /**
     * Update Free meals
     */
    private void updateFreeMeals(boolean referralEnabled, boolean canApplyReferralPromo) {
        // Either flag alone is enough; for example, referral disabled but canApplyReferralPromo
        // true still shows the row.
        if (referralEnabled || canApplyReferralPromo) {
            freeMeals.setVisibility(View.VISIBLE);
        } else {
            freeMeals.setVisibility(View.GONE);
        }
    }

    private void bindGoldDrawer(View view) {
        // Children are looked up inside goldDrawer rather than the root, so the layout must
        // contain gold_drawer or the next lookup dereferences null. The other three bind methods
        // follow the same rule for their containers.
        goldDrawer = view.findViewById(R.id.gold_drawer);
        goldBack = goldDrawer.findViewById(R.id.gold_back);
        redPlan = goldDrawer.findViewById(R.id.red_plan);
        redVisitHistory = goldDrawer.findViewById(R.id.red_visit_history);
        redChatSupport = goldDrawer.findViewById(R.id.red_chat_support);
        redChatBadge = goldDrawer.findViewById(R.id.red_chat_notification_count);
        goldReferralPage = goldDrawer.findViewById(R.id.gold_referral_page);
    }

    private void bindMoreTabDrawer(View view) {
        moreTabDrawer = view.findViewById(R.id.more_tab_drawer);
        moreTabBack = moreTabDrawer.findViewById(R.id.more_tab_back);
        drawerAbout = moreTabDrawer.findViewById(R.id.drawer_about);
        addAPlace = moreTabDrawer.findViewById(R.id.add_a_place);
        viewAddedPlaces = moreTabDrawer.findViewById(R.id.view_added_places);
        connectedAccounts = moreTabDrawer.findViewById(R.id.connected_accounts);
        findFriends = moreTabDrawer.findViewById(R.id.find_friends);
        inviteFriends = moreTabDrawer.findViewById(R.id.invite_friends);
        settings = moreTabDrawer.findViewById(R.id.settings);
        signOut = moreTabDrawer.findViewById(R.id.sign_out);
    }

    private void bindOrderDrawer(View view) {
        orderDrawer = view.findViewById(R.id.order_drawer);
        orderBack = orderDrawer.findViewById(R.id.order_back);
        addressBook = orderDrawer.findViewById(R.id.address_book);
        paymentOptions = orderDrawer.findViewById(R.id.payment_options);
        orderHistory = orderDrawer.findViewById(R.id.order_history);
        favouriteOrders = orderDrawer.findViewById(R.id.favourite_orders);
        treatsMembership = orderDrawer.findViewById(R.id.treats_membership);
        freeMeals = orderDrawer.findViewById(R.id.free_meals);
        zomatoCredits = orderDrawer.findViewById(R.id.zomato_credits);
        chatWithZomato = orderDrawer.findViewById(R.id.chat_with_zomato);
        zcreditsText = orderDrawer.findViewById(R.id.zcredits_tv);
        orderChatBadge = orderDrawer.findViewById(R.id.order_chat_notification_count);
    }

    private void bindTableReservationDrawer(View view) {
        tableReservationDrawer = view.findViewById(R.id.table_reservation_drawer);
        tableReservationBack = tableReservationDrawer.findViewById(R.id.tr_back);
        bookingHistory = tableReservationDrawer.findViewById(R.id.booking_history);
        tableChatWithZomato = tableReservationDrawer.findViewById(R.id.tr_chat_with_zomato);
        tableChatBadge = tableReservationDrawer.findViewById(R.id.tr_chat_notification_count);
    }

    private void setClickListeners() {
        // Routes every top-level cell and every sub-drawer row to this.onClick, where the view id
        // picks the action.
        homeCell.setOnClickListener(this);
        feedCell.setOnClickListener(this);
        nearbyCell.setOnClickListener(this);
        reviewDraftsCell.setOnClickListener(this);
        topFoodiesCell.setOnClickListener(this);
        onlineOrdersCell.setOnClickListener(this);
        tableBookingsCell.setOnClickListener(this);
        zomatoGoldCell.setOnClickListener(this);
        moreTabCell.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        rateUsText.setOnClickListener(this);

        setOrderListeners();
        setTableReservationListeners();
        setMoreTabListeners();
        setGoldListeners();
    }

    private void setTableReservationListeners() {
        tableReservationBack.setOnClickListener(this);
        bookingHistory.setOnClickListener(this);
        tableChatWithZomato.setOnClickListener(this);
    }

    private void setGoldListeners() {
        goldDrawer.setOnClickListener(this);
        goldBack.setOnClickListener(this);
        redPlan.setOnClickListener(this);
        redVisitHistory.setOnClickListener(this);
        redChatSupport.setOnClickListener(this);
        redChatBadge.setOnClickListener(this);
        goldReferralPage.setOnClickListener(this);
    }

    private void setMoreTabListeners() {
        moreTabBack.setOnClickListener(this);
        drawerAbout.setOnClickListener(this);
        addAPlace.setOnClickListener(this);
        viewAddedPlaces.setOnClickListener(this);
        connectedAccounts.setOnClickListener(this);
        findFriends.setOnClickListener(this);
        inviteFriends.setOnClickListener(this);
        settings.setOnClickListener(this);
        signOut.setOnClickListener(this);
    }

    private void setOrderListeners() {
        orderBack.setOnClickListener(this);
        addressBook.setOnClickListener(this);
        paymentOptions.setOnClickListener(this);
        orderHistory.setOnClickListener(this);
        favouriteOrders.setOnClickListener(this);
        treatsMembership.setOnClickListener(this);
        zomatoCredits.setOnClickListener(this);
        chatWithZomato.setOnClickListener(this);
        freeMeals.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id only. An id with no case here does nothing, and each case that
        // expands or collapses a sub-drawer notifies the listener before its animation starts.
        switch (v.getId()) {
            case R.id.home:
                listener.onCloseClicked();
                break;
            case R.id.feedback_text:
                listener.onFeedbackClicked();
                break;
            case R.id.rate_us_text:
                listener.onRateUsClicked();
                break;
            case R.id.feed:
                listener.onFeedClicked();
                break;
            case R.id.nearby:
                listener.onNearbyClicked();
                break;
            case R.id.review_drafts:
                listener.onDraftsClicked();
                break;
            case R.id.top_foodies:
                listener.onLeaderboardClicked();
                break;
            case R.id.online_orders:
                // Expand taps are dropped while a slide-in is running. activeDrawer is assigned
                // before the slide starts, so isTabVisible can close the drawer even
                // mid-animation.
                if (!animating) {
                    listener.onOnlineOrdersExpanded();
                    activeDrawer = orderDrawer;
                    slideInDrawer(orderDrawer);
                }
                break;
            case R.id.table_bookings:
                if (!animating) {
                    listener.onTableBookingsExpanded();
                    activeDrawer = tableReservationDrawer;
                    slideInDrawer(tableReservationDrawer);
                }
                break;
            case R.id.zomato_gold:
                if (!animating) {
                    listener.onRedExpanded();
                    activeDrawer = goldDrawer;
                    slideInDrawer(goldDrawer);
                }
                break;
            case R.id.more_tab:
                if (!animating) {
                    listener.onMoreItemsExpanded();
                    activeDrawer = moreTabDrawer;
                    slideInDrawer(moreTabDrawer);
                }
                break;
            case R.id.address_book:
                listener.onAddressBookClicked();
                break;
            case R.id.gold_back:
                // Collapse is reported to the listener first; back rows are not guarded by
                // animating, so they can start a slide-out while a slide-in is still running.
                listener.onRedCollapsed();
                // The back buttons slide their drawer out and clear the active drawer field.
                activeDrawer = null;
                slideOutDrawer(goldDrawer);
                break;
            case R.id.red_plan:
                listener.onRedPlanClicked();
                break;
            case R.id.red_visit_history:
                listener.onRedVisitHistoryClicked();
                break;
            case R.id.red_chat_support:
                // The gold subtext is restored and the badge hidden before the listener is told,
                // the reverse of the order chat case below.
                showGoldChatPromo();
                listener.onRedChatClicked();
                break;
            case R.id.gold_referral_page:
                listener.onRedReferralClicked();
                break;
            case R.id.drawer_about:
                listener.onAboutClicked();
                break;
            case R.id.more_tab_back:
                listener.onMoreItemsCollapsed();
                activeDrawer = null;
                slideOutDrawer(moreTabDrawer);
                break;
            case R.id.add_a_place:
                listener.onAddRestaurantClicked();
                break;
            case R.id.view_added_places:
                listener.onAddedRestaurantsClicked();
                break;
            case R.id.connected_accounts:
                listener.onConnectedAccountsClicked();
                break;
            case R.id.find_friends:
                listener.onFindFriendsClicked();
                break;
            case R.id.invite_friends:
                listener.onInviteFriendsClicked();
                break;
            case R.id.settings:
                listener.onSettingsClicked();
                break;
            case R.id.sign_out:
                listener.onSignOutClicked();
                break;
            case R.id.order_back:
                listener.onOnlineOrdersCollapsed();
                activeDrawer = null;
                slideOutDrawer(orderDrawer);
                break;
            case R.id.payment_options:
                listener.onPaymentsClicked();
                break;
            case R.id.order_history:
                listener.onOrderHistoryClicked();
                break;
            case R.id.favourite_orders:
                listener.onFavouriteOrdersClicked();
                break;
            case R.id.treats_membership:
                listener.onTreatsMembershipClicked();
                break;
            case R.id.free_meals:
                listener.onFreeMealsClicked();
                break;
            case R.id.zomato_credits:
                listener.onZomatoCreditsClicked();
                break;
            case R.id.chat_with_zomato:
                listener.onOrderChatClicked();
                // The listener is notified before the unread subtext and badge are reset here.
                showOrderChatPromo();
                break;
            case R.id.tr_back:
                listener.onTableBookingsCollapsed();
                activeDrawer = null;
                slideOutDrawer(tableReservationDrawer);
                break;
            case R.id.booking_history:
                listener.onMyReservationsClicked();
                break;
            case R.id.tr_chat_with_zomato:
                // Unlike the order and gold chat rows, this hides the table cell's subtext instead
                // of restoring a default string.
                hideTableChatBadge();
                listener.onTableReservationChatClicked();
                break;
        }
    }

    /**
     * Restores the online orders subtext and hides the order chat badge
     */
    private void showOrderChatPromo() {
        // Overwrites the unread-count text set by setOrderChatSubtext with the default order
        // string; subtext visibility is left as it was, so the default text stays shown.
        onlineOrdersCell.setSubtextString(ResourceUtils.getString(R.string.order_subtext));
        orderChatBadge.setVisibility(View.GONE);
    }

    /**
     * Restores the gold info subtext and hides the gold chat badge
     */
    private void showGoldChatPromo() {
        // Replaces the unread-count text from setGoldChatSubtext with the gold info string.
        zomatoGoldCell.setSubtextString(ResourceUtils.getString(R.string.gold_info_string));
        redChatBadge.setVisibility(View.GONE);
    }

    /**
     * Hides the chat badge
     */
    private void hideTableChatBadge() {
        // The badge and the subtext both disappear until onTabUnselected is next called with a
        // count above zero.
        tableBookingsCell.setSubTextVisibility(View.GONE);
        tableChatBadge.setVisibility(View.GONE);
    }

    /**
     * Slides in a drawer
     */
    private void slideInDrawer(final View drawer) {
        // The drawer starts one full root width to the left and animates to 0 over 250 ms. For
        // example, a root 1080 px wide starts the drawer at -1080. If the root has not been laid
        // out, its width is 0 and the drawer appears with no visible motion.
        drawer.setTranslationX(-rootView.getWidth());
        drawer.setVisibility(View.VISIBLE);
        // ViewPropertyAnimator keeps one listener per view, so this replaces any slide-out
        // listener set on the same drawer. An unfinished slide-out then never reaches its GONE
        // step.
        drawer.animate().translationX(0).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clearing the flag on cancel as well as on end keeps a cancelled slide-in from
                // blocking expand taps for good.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Slides out a drawer
     */
    private void slideOutDrawer(final View drawer) {
        // The slide-out uses the same 250 ms duration and interpolator, moving the drawer to minus
        // the root width.
        drawer.animate().translationX(-rootView.getWidth()).setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility switches to GONE only after a completed slide; a cancelled slide-out
                // leaves the drawer VISIBLE wherever it stopped.
                drawer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Update Zomato Credits
     */
    @Override
    public void onWalletUpdated(@Nullable WalletBalance walletBalance) {
        // The text shows only when the balance is above zero and the display string is non-null
        // and non-blank. For example, balance 0 with display "0" sets the text but hides it. A
        // null balance hides the view and leaves its old text in place.
        if (walletBalance != null) {
            if (walletBalance.getBalance() > 0d && walletBalance.getDisplayBalance() != null && walletBalance.getDisplayBalance().trim().length() > 0) {
                ((TextView) zcreditsText).setText(walletBalance.getDisplayBalance());
                zcreditsText.setVisibility(View.VISIBLE);
            } else {
                ((TextView) zcreditsText).setText(walletBalance.getDisplayBalance());
                zcreditsText.setVisibility(View.GONE);
            }
        } else {
            zcreditsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // The position argument is used as the unread order chat count. For example, 3 shows the
        // badge reading "3" and a coloured subtext. Zero or a negative value hides the badge but
        // leaves the cell's subtext as it was.
        if (position > 0) {
            orderChatBadge.setVisibility(View.VISIBLE);
            setOrderChatSubtext(position);
            ((ZTextView) orderChatBadge).setText(position + "");
        } else {
            orderChatBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the subtext for the order chat button
     */
    private void setOrderChatSubtext(int count) {
        Spannable wordtoSpan = new SpannableString(ResourceUtils.getFormattedString(R.string.new_unread_messages, count));
        // The span runs from 0 to the full length, so the whole formatted message is coloured;
        // SPAN_EXCLUSIVE_EXCLUSIVE only matters if text is later inserted at either end.
        wordtoSpan.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.color_yellow_dark)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        onlineOrdersCell.setSubtextString(wordtoSpan);

        onlineOrdersCell.setSubTextVisibility(View.VISIBLE);
    }

    @Override
    public void onTabReselected(int position) {
        // Same count pattern for the gold chat badge; the gold subtext gets no colour span and its
        // visibility is not changed here.
        if(position > 0){
            redChatBadge.setVisibility(View.VISIBLE);
            setGoldChatSubtext(position);
            ((ZTextView) redChatBadge).setText(position + "");
        } else {
            redChatBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabUnselected(int position) {
        // Same count pattern for the table chat badge; hideTableChatBadge undoes both the badge
        // and the subtext visibility.
        if(position > 0){
            tableChatBadge.setVisibility(View.VISIBLE);
            setTableChatSubtext(position);
            ((ZTextView) tableChatBadge).setText(position + "");
        } else {
            tableChatBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the subtext for the Gold chat button
     */
    private void setGoldChatSubtext(int count) {
        zomatoGoldCell.setSubtextString(ResourceUtils.getFormattedString(R.string.new_unread_messages, count));
    }

    /**
     * Set the subtext for the table chat button
     */
    private void setTableChatSubtext(int count) {
        Spannable wordtoSpan = new SpannableString(ResourceUtils.getFormattedString(R.string.new_unread_messages, count));
        // Mirrors setOrderChatSubtext but colours the message with book_detail_background and
        // writes to the table bookings cell.
        wordtoSpan.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.book_detail_background)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tableBookingsCell.setSubtextString(wordtoSpan);

        tableBookingsCell.setSubTextVisibility(View.VISIBLE);
    }

    /**
     * Applies loaded user data
     */
    @Override
    public void onUserDataChanged(UserData userData) {
        // userData must be non-null, because hasAddedPlaces is called on it. updateOnlineOrders
        // still returns early when there is no access token, so only the added-places row may
        // change in that case.
        this.userData = userData;
        updateOnlineOrders();

        updateAddedPlaces(userData.hasAddedPlaces());
    }

    /**
     * Update added places
     */
    private void updateAddedPlaces(boolean visible) {
        viewAddedPlaces.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isTabVisible() {
        // When a sub-drawer is open, it slides out, clears the field and returns true; otherwise
        // it returns false. Unlike the back rows, it does not send the listener a collapse event.
        if (activeDrawer != null) {
            slideOutDrawer(activeDrawer);
            activeDrawer = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTabPositionChanged(int position) {
        // The drafts row shows only for a position above zero.
        reviewDraftsCell.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only AppSession notifications carrying a RedMembership are acted on; anything else is
        // ignored. The stored value is what refreshContent and the landing-page click later read.
        if (o instanceof AppSession) {
            if (arg instanceof RedMembership) {
                membership = ((RedMembership) arg);
                updateZomatoGold(membership);
            }
        }
    }

    /**
     * One callback per actionable row. The Expanded and Collapsed pairs bracket each sub-drawer's
     * slide, and onRedPlanBannerClicked receives the landing page taken from the current
     * membership.
     */
    interface DrawerListener {
        void onFindFriendsClicked();

        void onInviteFriendsClicked();

        void onSettingsClicked();

        void onRedPlanClicked();

        void onRedVisitHistoryClicked();

        void onRedChatClicked();

        void onRedReferralClicked();

        void onSignOutClicked();

        void onFreeMealsClicked();

        void onTreatsMembershipClicked();

        void onOnlineOrdersCollapsed();

        void onMoreItemsCollapsed();

        void onRedCollapsed();

        void onRedPlanBannerClicked(String landingPage);

        void onCloseClicked();

        void onFeedClicked();

        void onNearbyClicked();

        void onDraftsClicked();

        void onLeaderboardClicked();

        void onOnlineOrdersExpanded();

        void onTableBookingsExpanded();

        void onTableReservationChatClicked();

        void onMyReservationsClicked();

        void onTableBookingsCollapsed();

        void onRedExpanded();

        void onMoreItemsExpanded();

        void onFeedbackClicked();

        void onRateUsClicked();

        void onAddressBookClicked();

        void onPaymentsClicked();

        void onOrderHistoryClicked();

        void onFavouriteOrdersClicked();

        void onZomatoCreditsClicked();

        void onOrderChatClicked();

        void onAboutClicked();

        void onAddRestaurantClicked();

        void onAddedRestaurantsClicked();

        void onConnectedAccountsClicked();
    }
}
