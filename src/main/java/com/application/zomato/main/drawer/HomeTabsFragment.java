/*
 * Builds the drawer header, bottom tabs and drawer view on one root view with one listener, then
 * forwards each host callback to the view that handles it. User data goes to the header and the
 * drawer view; wallet, tab selection, visibility and tab position go to the drawer view; page
 * changes go to the bottom tabs; retry reaches all three. Membership updates skip the views and
 * are stored in the app session.
 */
package com.application.zomato.main.drawer;

import android.os.Build;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.app.listeners.AppFragmentHost;
import com.application.zomato.main.Home;
import com.application.zomato.main.PageChangeListener;
import com.application.zomato.main.TabChangeListener;
import com.application.zomato.main.TabPositionListener;
import com.application.zomato.main.TabVisibilityChecker;
import com.application.zomato.main.UserUpdateListener;
import com.application.zomato.main.Retryable;
import com.application.zomato.model.UserData;
import com.application.zomato.utils.AppSession;
import com.zomato.library.payments.wallets.WalletBalance;
import com.zomato.model.RedMembership;

import java.util.ArrayList;

public class HomeTabsFragment implements AppFragmentHost,
        Home.UserDataListener,
        TabChangeListener,
        UserUpdateListener,
        TabPositionListener,
        TabVisibilityChecker,
        PageChangeListener,
        Retryable {

    /**
     * Merges the three views' callback interfaces so one object can be passed to each of them.
     */
    public interface HomeFragmentListener extends BottomTabsController.TabClickListener, HomeDrawerView.DrawerListener, DrawerUserHeader.HeaderCallbacks {

    }

    AppFragmentHost fragmentHost;
    TabChangeListener tabChangeListener;
    PageChangeListener pageChangeListener;
    TabPositionListener tabPositionListener;
    TabVisibilityChecker visibilityChecker;

    Retryable retryTabs, retryBottomTabs, retryDrawer;

    ArrayList<Home.UserDataListener> listeners = new ArrayList<>();

    DrawerUserHeader tabsView;
    BottomTabsController bookmarksView;
    HomeDrawerView accountView;

    /**
     * Below Lollipop, the account container's padding is cleared. The three views must be built
     * before the wiring methods run, because those methods copy the view references into the
     * delegate fields.
     */
    public  HomeTabsFragment(View rView, HomeFragmentListener tabListener) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            View container = rView.findViewById(R.id.account_fragment_container);
            container.setPadding(0,0,0,0);
        }

        tabsView = new DrawerUserHeader(rView, tabListener);
        bookmarksView = new BottomTabsController(rView, tabListener);
        accountView = new HomeDrawerView(rView, tabListener);

        registerListeners();
        wireBottomTabs();
        wireAccountView();
    }

    private void wireAccountView() {
        fragmentHost = accountView;
        tabChangeListener = accountView;
        retryDrawer = accountView;

        visibilityChecker = accountView;
        tabPositionListener = accountView;


    }

    /**
     * The header and the drawer view both receive user-data changes, in that order.
     */
    private void registerListeners() {
        listeners.add(tabsView);
        listeners.add(accountView);
        retryTabs = tabsView;
    }

    private void wireBottomTabs() {
        pageChangeListener = bookmarksView;
        retryBottomTabs = bookmarksView;
    }

    @Override
    public void onUserDataChanged(UserData userData) {
        if(listeners!=null) {
            for(Home.UserDataListener listener:listeners)
                listener.onUserDataChanged(userData);
        }
    }

    @Override
    public void onWalletUpdated(WalletBalance balance) {
        fragmentHost.onWalletUpdated(balance);
    }

    @Override
    public void onTabSelected(int position) {
        tabChangeListener.onTabSelected(position);
    }

    @Override
    public void onTabReselected(int position) {
        tabChangeListener.onTabReselected(position);
    }

    @Override
    public void onTabUnselected(int position) {
        tabChangeListener.onTabUnselected(position);
    }

    /**
     * The value passed through becomes the unread badge count on the notifications tab.
     */
    @Override
    public void onPageChanged(int uiItemCount) {
        pageChangeListener.onPageChanged(uiItemCount);
    }

    /**
     * Re-runs setup on the header, the bottom tabs and the drawer, in that order; for the bottom
     * tabs, this call is what binds clicks and labels.
     */
    @Override
    public void retry() {
        retryTabs.retry();
        retryBottomTabs.retry();
        retryDrawer.retry();
    }

    /**
     * Only records the membership in the shared session; none of the three views is notified here.
     */
    @Override
    public void onUserUpdated(RedMembership membership) {
        AppSession.getInstance().setRedMembership(membership);
    }

    @Override
    public boolean isTabVisible() {
        return visibilityChecker.isTabVisible();
    }

    @Override
    public void onTabPositionChanged(int position) {
        tabPositionListener.onTabPositionChanged(position);
    }
}
