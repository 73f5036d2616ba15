/*
 * Connects the notifications and bookmarks tabs inside a container view to a click listener and
 * shows an unread badge on the notifications tab. The constructor only looks up the two tabs;
 * click handlers, icons and titles are applied by retry(), so taps do nothing until retry() has
 * been called. onPageChanged then shows or hides the badge based on the count it receives.
 */
package com.application.zomato.main.drawer;

import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.main.PageChangeListener;
import com.application.zomato.main.Retryable;
import com.zomato.ui.android.CustomViews.ZCountView;
import com.zomato.util.ResourceUtils;

public class BottomTabsController implements View.OnClickListener, PageChangeListener, Retryable {
    TabClickListener tabListener;
    View notificationsTab;
    View bookmarksTab;
    View container;

    public BottomTabsController(View tabsContainer, TabClickListener listener) {
        container = tabsContainer;
        tabListener = listener;

        // Create reference to each setting item so that we can set custom text
        // and do other these views later on.
        notificationsTab = container.findViewById(R.id.notifications_tab);
        bookmarksTab = container.findViewById(R.id.bookmarks_tab);
    }

    @Override
    public void retry() {
        setupTabs();
    }

    private void setupTabs() {
        bindClicks();
        updateTabLabels();
    }

    private void bindClicks() {
        notificationsTab.setOnClickListener(this);
        bookmarksTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.notifications_tab:
                tabListener.onNotificationsClicked();
                break;
            case R.id.bookmarks_tab:
                tabListener.onBookmarksClicked();
                break;
        }
    }

    /**
     * The argument becomes the badge text: 3 shows "3", while 0 or a negative value hides the
     * badge.
     */
    @Override
    public void onPageChanged(int selectedPageNumber) {
        // Set notification count
        if (notificationsTab != null) {
            ZCountView unreadCount = (ZCountView) notificationsTab.findViewById(R.id.notification_count);
            if(selectedPageNumber > 0) {
                unreadCount.setText(selectedPageNumber+"");
                unreadCount.setVisibility(View.VISIBLE);
            } else {
                unreadCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets each tab's icon-font glyph and title from string resources, and hides the badge so a
     * fresh setup shows no count until onPageChanged sets one.
     */
    private void updateTabLabels() {
        View notificationTab = container.findViewById(R.id.notifications_tab);
        View bookmarkTab = container.findViewById(R.id.bookmarks_tab);

        TextView tab1Image = (TextView) notificationTab.findViewById(R.id.tab_image);
        TextView tab2Image = (TextView) bookmarkTab.findViewById(R.id.tab_image);

        tab1Image.setText(ResourceUtils.getString(R.string.iconfont_drawer_notification));
        tab2Image.setText(ResourceUtils.getString(R.string.iconfont_drawer_bookmark));

        TextView tab1Title = (TextView) notificationTab.findViewById(R.id.tab_title);
        TextView tab2Title = (TextView) bookmarkTab.findViewById(R.id.tab_title);

        tab1Title.setText(ResourceUtils.getString(R.string.notifications_header));
        tab2Title.setText(ResourceUtils.getString(R.string.Bookmarks));

        View unreadCount = container.findViewById(R.id.notification_count);
        unreadCount.setVisibility(View.GONE);
    }

    /**
     * Receives the taps the two tabs forward; HomeFragmentListener extends it.
     */
    interface TabClickListener {
        void onNotificationsClicked();
        void onBookmarksClicked();
    }
}
