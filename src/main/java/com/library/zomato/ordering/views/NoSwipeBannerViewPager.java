package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;

/**
 * A banner carousel: each page takes a share of the pager's width (the rest shows the next page),
 * unless a single page may take the full width. Swiping can be turned off like NoSwipeViewPager.
 */
public class NoSwipeBannerViewPager extends NoSwipeViewPager {

    private float pageWidthRatio = 1f;
    private boolean fullWidthAllowed = true;
    private int baseRightPadding = -1;

    public NoSwipeBannerViewPager(Context context) {
        super(context);
    }

    public NoSwipeBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageWidthRatio(float pageWidthRatio) {
        this.pageWidthRatio = pageWidthRatio;
        requestLayout();
    }

    /** Whether a carousel of one page shows it across the full width. */
    public void canHaveFullWidth(boolean fullWidthAllowed) {
        this.fullWidthAllowed = fullWidthAllowed;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean single = getAdapter() != null && getAdapter().getCount() == 1;
        if (width > 0 && pageWidthRatio < 1f && !(single && fullWidthAllowed)) {
            if (baseRightPadding < 0) {
                baseRightPadding = getPaddingRight();
            }
            int pageWidth = (int) (width * pageWidthRatio);
            int right = Math.max(0, width - getPaddingLeft() - pageWidth);
            if (right != getPaddingRight()) {
                setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
            }
        } else if (baseRightPadding >= 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), baseRightPadding, getPaddingBottom());
            baseRightPadding = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
