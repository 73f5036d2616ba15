/*
 * Backs the home screen's view pager with one inflated page per tab and keeps a position-keyed
 * cache of PageHolder objects so the hosting fragment can show, hide or release a page later by
 * its index. instantiateItem reuses a child already tagged with the position or inflates a new
 * one, binds the tab and web callback, and wires the page's pull-to-refresh to the fragment.
 * setTabs replaces the tab list, empties the cache and forces every page to be rebuilt.
 * setCurrentPosition should be called before pages are built, because only the page at that
 * position is shown as it is bound.
 */
package com.application.zomato.main.homeWebview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.main.homeWebview.data.HomeWebViewTab;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.web.WebEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePagerAdapter extends PagerAdapter{

    /**
     * Private copy of the tab list: setTabs copies entries into it, so later changes to the
     * caller's list do not reach the adapter until setTabs runs again.
     */
    private ArrayList<HomeWebViewTab> tabs = new ArrayList<>();

    /**
     * Keyed by pageKey(position), so a holder is found by page index, not by tab id; entries are
     * removed when a page is destroyed and all are dropped when tabs are replaced.
     */
    private HashMap<String, PageHolder> pageCache = new HashMap<>();

    private Context context;

    private WebEventListener webViewCallback;

    /**
     * Set as the refresh listener on every page's SwipeRefreshLayout, so a pull on any page
     * reaches the fragment's onRefresh.
     */
    private HomeWebViewFragment refreshListener;

    /**
     * Index of the page to show as soon as it is bound; other pages are only bound until
     * setPageActive shows them.
     */
    private int currentPosition;

    public HomePagerAdapter(Context context, WebEventListener webEventListener, HomeWebViewFragment refreshListener) {
        this.context = context;
        this.webViewCallback = webEventListener;
        this.refreshListener = refreshListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeWebViewTab tab = tabs.get(position);

        View view;

        // Pages are tagged with their Integer position, so a view already held by the pager for
        // this index is reused instead of inflating a second copy.
        if (container.findViewWithTag(position) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_webview_pager_item, null);
            view.setTag(position);
        } else {
            view = container.findViewWithTag(position);
        }

        PageHolder page;
        // Reuses a cached holder for this index, which keeps its bound state; otherwise wraps the
        // view in a new holder and caches it under the same key.
        if (pageCache.containsKey(pageKey(position)) && pageCache.get(pageKey(position)) != null) {
            page = pageCache.get(pageKey(position));
        } else {
            page = new PageHolder(view);
            pageCache.put(pageKey(position), page);
        }

        // Binding happens on every instantiate, even for a cached holder, so a page built after
        // setTabs always reflects the new tab at that position.
        page.bind(tab, webViewCallback);
        if (position == currentPosition) {
            page.show();
        }

        // The layout is expected to contain a SwipeRefreshLayout with this id; the red color
        // scheme is applied whether or not a listener is set.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.feed_pull_to_refresh);
        if (refreshListener != null) {
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
        swipeRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.color_red));

        // Adds the view only when it is not already a child, so a reused page is not attached
        // twice.
        if (container.findViewWithTag(position) == null) {
            container.addView(view);
        }
        return view;
    }

    @NonNull
    String pageKey(int position) {
        // Turns the index into the cache key, for example position 3 gives "3".
        return position + "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the cache entry means a page rebuilt at this index gets a fresh holder.
        pageCache.remove(pageKey(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return (tabs != null) ? tabs.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void setTabs(ArrayList<HomeWebViewTab> tabs) {

        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
        }

        this.tabs.clear();
        // Replaces the content in place, so this.tabs keeps the same list object while its entries
        // become a copy of the caller's.
        this.tabs.addAll(tabs);

        // Old holders are tied to the old tab order, so they are discarded before the pager
        // rebuilds pages.
        if (pageCache != null) {
            pageCache.clear();
        } else {
            pageCache = new HashMap<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // pages, so no page keeps the previous tab's content.
        return POSITION_NONE;
    }

    /**
     * A true flag deactivates and hides the cached page; a false flag activates and shows it.
     * Nothing happens if no holder is cached for that index.
     */
    public void setPageActive(int key, boolean b) {
        if (pageCache.containsKey(pageKey(key))) {
            PageHolder pageHolder = pageCache.get(pageKey(key));
            if (pageHolder != null) {
                if (b) {
                    pageHolder.setActive(false);
                    pageHolder.hide();
                } else {
                    pageHolder.setActive(true);
                    pageHolder.show();
                }
            }
        }
    }

    /**
     * Releases the cached holder for this index, if any; the view and cache entry stay in place.
     */
    public void refreshPage(int key) {
        if (pageCache.containsKey(pageKey(key))) {
            PageHolder pageHolder = pageCache.get(pageKey(key));
            if (pageHolder != null) {
                pageHolder.release();
            }
        }
    }

    /**
     * Read only inside instantiateItem, so a change takes effect on pages built afterwards.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

}
