/*
 * Builds the feed's swipeable pages, each a pull-to-refresh list driven by a FeedAdapter. Page 0
 * lists the top items and every other page lists the regular feed items. It works with either a
 * FeedFragment or a FeedFragment2, whichever constructor is used. That fragment serves as scroll
 * listener, refresh listener, adapter listener and position callback. getHeaderOffset sizes the
 * not-logged-in panel to the screen space left between the top bars and the bottom tabs.
 */
package com.application.zomato.main.Feed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.FeedGroup;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class FeedPagerAdapter extends PagerAdapter {

    /**
     * Both fragment types must implement this, since each constructor assigns its fragment to
     * callback.
     */
    public  interface PositionListener{
        public void onPositionChanged(int position);
    }


    private SharedPreferences prefs;

    private ArrayList<FeedGroup> topItems;
    private ArrayList<FeedGroup> feedItems;
    /**
     * Replaced on every instantiateItem, so it holds the adapter of the page built most recently,
     * which is not necessarily the one on screen.
     */
    FeedAdapter currentAdapter;
    private FeedFragment refreshListener;
    private Activity activity;
    private String[] titles;
    private FeedFragment2 frag;
    private PositionListener callback;
    /**
     * Only one of refreshListener and frag is set. The null check on refreshListener throughout
     * the class selects which fragment receives events.
     */
    public FeedPagerAdapter(Activity context, FeedFragment listener, ArrayList<FeedGroup> data, ArrayList<FeedGroup> topData, String[] title){
        activity = context;
        titles = title;
        refreshListener = listener;
        feedItems = data;
        topItems = topData;
        callback = refreshListener;
        prefs= AppPreferences.getPreferences();
    }

    public FeedPagerAdapter(Activity context, FeedFragment2 listener, ArrayList<FeedGroup> data, ArrayList<FeedGroup> topData, String[] title){
        activity = context;
        titles = title;
        frag = listener;
        feedItems = data;
        topItems = topData;
        callback = frag;
        prefs= AppPreferences.getPreferences();
    }

    @Override
    public int getCount() {
        // Without titles the pager shows two pages, but getPageTitle still indexes titles.
        return titles != null ? titles.length : 2; //Default to 2 items
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals((View) o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item;
        // As in the collection pager, a view already tagged with this position is reused, and a
        // new view is only added to the container when none was found.
        if (container.findViewWithTag(position) == null) {
            item = LayoutInflater.from(activity).inflate(R.layout.feed_pager_item, null);
            item.setTag(position);
        } else {
            item = container.findViewWithTag(position);
        }
        if(refreshListener != null){
            // A fresh FeedAdapter is created each time a page is instantiated, even when its view
            // is reused.
            currentAdapter = new FeedAdapter(activity, R.layout.feed_rate_snippet, position == 0 ? topItems : feedItems, true, refreshListener,"");
        }else{
            currentAdapter= new FeedAdapter(activity, R.layout.feed_rate_snippet, position == 0 ? topItems : feedItems, true, frag,"");
        }

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) item.findViewById(R.id.feed_pull_to_refresh);
        final ListView listView = (ListView) item.findViewById(R.id.feed_list);

        // An offset of 0 comes from a missing activity or a caught exception, and leaves the panel
        // at its layout height.
        final int offset=getHeaderOffset();
        if(offset!=0) {
            item.findViewById(R.id.not_logged_in_state_for_myfeed).getLayoutParams().height = offset;
        }
        item.findViewById(R.id.myfeed_not_logged_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openZomatoActivity(false,activity);
            }
        });
        listView.setHeaderDividersEnabled(false);
        // The adapter is also stored as a tag on the list, keyed by the list's id, so other code
        // can fetch it from the view.
        listView.setTag(R.id.feed_list, currentAdapter);
        listView.setAdapter(currentAdapter);

        if (refreshListener != null) {
            listView.setOnScrollListener(refreshListener);
        } else {
            listView.setOnScrollListener(frag);
        }

        if (refreshListener != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        } else {
            refreshLayout.setOnRefreshListener(frag);
        }
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.color_red));

        if (container.findViewWithTag(position) == null) {
            container.addView(item);
        }
        // Called for every page the pager builds, including neighbouring pages it builds ahead of
        // display, not only the page being shown.
        callback.onPositionChanged(position);
        return item;
    }

    /**
     * Works out the screen height minus the notification area, action bar, stored status bar
     * height and bottom tabs. For example, with 1920, 144, 168, 72 and 168 px the result is 1368.
     * The fraction is truncated by the int cast. If prefs is null, the start value stays 0 before
     * the bottom tabs height is subtracted.
     */
    public int getHeaderOffset(){
        int offset=0;
        try {
            if (activity != null && activity.getBaseContext() != null){
                float screenHeight = UiUtils.getScreenHeight(activity.getBaseContext());
                float actionBarHeight=activity.getResources().getDimension(R.dimen.actionbar_standard_height);
                float bottomTabsHeight=activity.getResources().getDimension(R.dimen.bottom_tabs_height);
                float notificationHeight=activity.getResources().getDimension(R.dimen.height48);

                float proposedOffset=0;
                if(prefs!=null) {
                    proposedOffset = screenHeight - notificationHeight - actionBarHeight - prefs.getInt("statusBarHeight", 0);
                }

                proposedOffset=proposedOffset-bottomTabsHeight;
                offset=(int)proposedOffset;
            }
        }catch (Exception e){
            CrashReporter.logException(e);
        }
        return offset;
    }

}
