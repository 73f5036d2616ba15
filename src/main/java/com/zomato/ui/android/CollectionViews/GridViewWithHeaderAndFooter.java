/*
 * Wraps the caller's adapter so each header view takes a full row of cells ahead of the items. The
 * wrapper counts header cells as headers times columns. It shifts every item position by that
 * count, which the click listener subtracts again. The header sits in its row's first cell,
 * stretched to the grid's width, and invisible fillers of the header's height pad the rest of the
 * row.
 */
package com.zomato.ui.android.CollectionViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid whose header views scroll with it, each on a row of its own above the items. The item
 * positions that the adapter and the item click listener see do not count the header cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Kept in the same order as frames; index i in both lists refers to the same header.
     */
    private final ArrayList<View> headers = new ArrayList<>();
    /** Each header's one frame, handed out again on every pass (the grid never recycles it). */
    private final ArrayList<HeaderFrame> frames = new ArrayList<>();
    /**
     * Null until an adapter is set; it holds the caller's adapter as items.
     */
    private HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header view (before the adapter is set, or the adapter is wrapped again).
     */
    public void addHeaderView(View header) {
        headers.add(header);
        frames.add(new HeaderFrame(getContext()));
        frames.get(frames.size() - 1).addView(header);
        // With an adapter already set, it is wrapped again so the count and positions include the
        // new header.
        if (headerAdapter != null) {
            setAdapter(headerAdapter.items);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            // The old wrapper stops listening, so it no longer relays changes. Re-wrapping the
            // same adapter registers it again on the new wrapper.
            headerAdapter.items.unregisterDataSetObserver(headerAdapter.observer);
        }
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        // A null adapter clears the grid.
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Header cells scale with the column count, so every item position moves and the grid must
        // query the wrapper again.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: 2 headers and 3 columns give 6 header cells, so grid position 7 reaches
                // the listener as item 1.
                int itemPosition = position - headerCells();
                // Negative positions are header cells, which are also disabled, and are not
                // reported.
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    private int columns() {
        // A column count below 1 is treated as one, keeping the division and modulo below valid.
        return Math.max(1, getNumColumns());
    }

    private int headerCells() {
        return headers.size() * columns();
    }

    /**
     * The header rows first (the header in the row's first cell, drawn across the grid's width,
     * and empty cells of its height after it), then the items.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter items;
        private final android.database.DataSetObserver observer = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not all items are enabled.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // The filler type is the items' type count plus 1, so the total must be that count
            // plus 2 for it to fall in range.
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The header-or-footer type is never recycled by the grid, so a header's frame is
                // not handed to another position.
                return position % columns() == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : items.getViewTypeCount() + 1;
            }
            return items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            // Example with 3 columns: position 4 is header 1 (4 / 3) at cell 1 (4 % 3), so it gets
            // a filler.
            final View header = headers.get(position / columns());
            if (position % columns() == 0) {
                // The same frame instance is returned on every pass.
                return frames.get(position / columns());
            }
            View filler = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Matching the header's measured height keeps the row as tall as the header.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            };
            // Invisible, so the stretched header drawn over these cells shows through.
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }

    /** Holds a header: as wide as the grid's content, though it sits in the row's first cell. */
    private class HeaderFrame extends FrameLayout {

        HeaderFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a 1080px grid with 24px padding on each side gives 1032px. Measuring
            // exactly at that width lets the header span every column from its one-cell slot.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
