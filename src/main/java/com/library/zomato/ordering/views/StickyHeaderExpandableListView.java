package com.library.zomato.ordering.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose current group header stays pinned at the top while that group's
 * children scroll under it; the next group's header pushes it up.
 */
public class StickyHeaderExpandableListView extends ExpandableListView {

    private View stickyHeader;
    private int stickyGroup = -1;
    /** The bottom of the pinned header where it was last drawn; 0 while none is drawn. */
    private int stickyBottom;
    private ExpandableListAdapter observedAdapter;
    private final DataSetObserver stickyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            stickyGroup = -1;
        }

        @Override
        public void onInvalidated() {
            stickyGroup = -1;
        }
    };

    public StickyHeaderExpandableListView(Context context) {
        super(context);
    }

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrolls the list so that its first item sits scrollHeight pixels below the top, the space
     * a collapsing header above the list takes. Nothing moves when the header is already
     * collapsed (scrollHeight 0) and the list is scrolled past its first item.
     */
    public void adjustScroll(int scrollHeight) {
        if (scrollHeight == 0 && getFirstVisiblePosition() >= 1) {
            return;
        }
        setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(stickyObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(stickyObserver);
        }
        stickyGroup = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        stickyBottom = 0;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || first < getHeaderViewsCount()) {
            return;
        }
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        if (group < 0 || getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
            return;
        }
        if (group != stickyGroup || stickyHeader == null) {
            stickyHeader = adapter.getGroupView(group, true, group == stickyGroup ? stickyHeader : null, this);
            stickyGroup = group;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            stickyHeader.measure(widthSpec, heightSpec);
            stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
        }
        int top = 0;
        int nextGroupPosition = getFlatListPosition(getPackedPositionForGroup(group + 1));
        if (nextGroupPosition > first && nextGroupPosition - first < getChildCount()) {
            View next = getChildAt(nextGroupPosition - first);
            top = Math.min(0, next.getTop() - stickyHeader.getMeasuredHeight());
        }
        stickyBottom = top + stickyHeader.getMeasuredHeight();
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * The pinned header covers the rows under it: a touch that lands on it is the list's (it
     * scrolls, or taps the header), not the hidden row's buttons'.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < stickyBottom) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
