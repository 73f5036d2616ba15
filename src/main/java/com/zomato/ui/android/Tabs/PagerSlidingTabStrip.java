package com.zomato.ui.android.Tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.commons.listeners.TabClickListener;

/**
 * The tab titles of a ViewPager in a row (its first child holds one TextView per page); a tap on a
 * title shows that page, and the shown page's title is marked selected.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean allCaps;
    private TabClickListener tabClickListener;
    private boolean homeStyle;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setAllCaps(allCaps);
        }
    }

    /**
     * The home screen's strip: each tab as wide as its title, the row scrolling, rather than the
     * tabs sharing the width.
     */
    public void setmZomatoHome(boolean homeStyle) {
        this.homeStyle = homeStyle;
        notifyDataSetChanged();
    }

    /** Marks the tab at the position as the shown one. */
    public void selectTab(int position) {
        select(position);
    }

    /** Told of every tap on a tab (also on the one already shown), before the pager turns. */
    public void setInterfaceForClick(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    /** A later call replaces the listener that an earlier one gave the pager (callers set the strip up again after each load). */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the titles from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(allCaps);
            tab.setTextColor(getResources().getColorStateList(com.zomato.ui.android.R.color.tab_strip_title));
            // a tab of a fixed share of the row centres its title: a small side padding leaves it room
            // (one line, whole) at a large text size; the scrolling tabs keep their 12dp apart
            int padding = (int) ((homeStyle ? 12 : 4) * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClicked(position);
                    }
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, homeStyle ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
        // as the strip's own layout pass does once the titles are laid out: the shown page's title is
        // the selected one again, whatever a caller marked meanwhile (Home's reload keeps its page)
        post(new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    select(pager.getCurrentItem());
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a row of fixed-share tabs wider than the strip scrolls (a profile's four titles): as it drew
        // before the large-text mend, its tabs keep the scrolling tabs' 12dp apart; a row that fits keeps 4dp
        int count = tabsContainer.getChildCount();
        if (homeStyle || count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int padding = tabsContainer.getChildAt(0).getPaddingLeft(), wide = (int) (12 * density), narrow = (int) (4 * density);
        int atNarrow = tabsContainer.getMeasuredWidth() - (padding == wide ? 2 * (wide - narrow) * count : 0);
        int want = atNarrow > getMeasuredWidth() ? wide : narrow;
        if (want != padding) {
            for (int i = 0; i < count; i++) {
                tabsContainer.getChildAt(i).setPadding(want, 0, want, 0);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // the marked title scrolled into view once laid out, so the row shows which page is shown
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (tab.getRight() > getScrollX() + getWidth()) {
                        scrollTo(tab.getRight() - getWidth(), 0);
                    } else if (tab.getLeft() < getScrollX()) {
                        scrollTo(tab.getLeft(), 0);
                    }
                }
            });
        }
    }
}
