/*
 * Binds one filter chip from a SortFilterItem's FilterData. It sets the title, the glyph, margins
 * by position, and padding and a selected or unselected style taken from isApplied. Taps go to the
 * BrandListView listener. The sort chip sends the list returned by selectionHelper.getItems, and
 * any other chip sends the result of onSelect or onDeselect. The chip's style is switched at tap
 * time, before the listener is called, so it shows the new state without waiting for a rebind.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BrandFilterAdapter;
import com.application.zomato.activities.brandpage.ui.callbacks.BrandListView;
import com.application.zomato.activities.brandpage.model.filter.SortFilterItem;
import com.application.zomato.activities.brandpage.model.response.FilterData;
import com.application.zomato.activities.sort.SortByLabels;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

/**
 * One filter chip. The chip titled SortByLabels.sortByText opens a chooser, and any other chip
 * toggles its filter.
 */
public class FilterViewHolder extends RecyclerView.ViewHolder {
    IconFont filterIcon, postFilterIcon;
    ZTextView filterText, appliedFilterText;
    BrandFilterAdapter.FilterCallbacks selectionHelper;
    BrandListView filterClickListener;
    View rootView;

    public FilterViewHolder(View itemView, BrandListView filterClickListener, BrandFilterAdapter.FilterCallbacks selectionHelper) {
        super(itemView);
        rootView = itemView;
        filterIcon = (IconFont) itemView.findViewById(R.id.filter_icon);
        filterText = (ZTextView) itemView.findViewById(R.id.filter_text);
        postFilterIcon = (IconFont) itemView.findViewById(R.id.post_filter_icon);
        appliedFilterText = (ZTextView) itemView.findViewById(R.id.applied_filter_short_text);
        this.filterClickListener = filterClickListener;
        this.selectionHelper = selectionHelper;
    }

    /**
     * A null item leaves the holder exactly as it was last bound, old click listener included.
     */
    public void bind(SortFilterItem brandPageItem, int position) {
        if (brandPageItem != null) {
            // Only the first chip gets a medium left margin. Position 1 and every later chip get
            // the same small left and right margins, and all chips get medium top and bottom
            // margins.
            if (position == 0) {
                ((RecyclerView.LayoutParams) rootView.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium));
            } else if (position == 1) {
                ((RecyclerView.LayoutParams) rootView.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium));
            } else {
                ((RecyclerView.LayoutParams) rootView.getLayoutParams()).setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_small), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium));
            }

            final FilterData filter = brandPageItem.getFilter();
            filterText.setText(filter.getDisplayTitle());
            filterIcon.setText(filter.getGlyph());

            // padding4Constant is the top and bottom padding. padding10Left is the left padding,
            // and also the right padding on plain chips. padding2Right is the narrow right padding
            // used only on the sort chip, beside its arrow icon.
            int padding4Constant = ResourceUtils.getDimensionPixelOffset(R.dimen.corner_radius);
            int padding10Left = ResourceUtils.getDimensionPixelOffset(R.dimen.iconfont_size_medium);
            int padding2Right = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_tiny);

            // the sort entry opens a chooser and shows the applied sort as a hint
            if (SortByLabels.sortByText.equalsIgnoreCase(filter.getDisplayTitle())) {
                filterText.setPadding(padding10Left, padding4Constant, padding2Right, padding4Constant);

                postFilterIcon.setVisibility(View.VISIBLE);
                postFilterIcon.setText(ResourceUtils.getString(R.string.zicon_down_arrow));

                // The hint showing the applied sort appears only when it is not blank. GONE
                // removes its space, so the chip shrinks back.
                if (!StringUtils.isBlank((CharSequence) filter.getHint())) {
                    appliedFilterText.setText(filter.getHint());
                    appliedFilterText.setVisibility(View.VISIBLE);
                } else {
                    appliedFilterText.setVisibility(View.GONE);
                }
            } else {
                // Plain chips hide both the arrow and the hint and use the wide padding on both
                // sides, so a holder recycled from the sort chip loses those extras.
                appliedFilterText.setVisibility(View.GONE);
                postFilterIcon.setVisibility(View.GONE);
                filterText.setPadding(padding10Left, padding4Constant, padding10Left, padding4Constant);
            }

            if (filter.isApplied()) {
                setSelectedStyle(true);
            } else {
                setSelectedStyle(false);
            }

            // The same title test decides what a tap does. A plain chip toggles through
            // dispatchFilter. The sort chip passes the choices from selectionHelper.getItems to
            // showItems and leaves its own style unchanged.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SortByLabels.sortByText.equalsIgnoreCase(filter.getDisplayTitle())) {
                        dispatchFilter(filter);
                    } else {
                        filterClickListener.showItems(selectionHelper.getItems(filter));
                    }
                }
            });
        }
    }

    /**
     * The style is flipped first. Java evaluates arguments left to right, so onDeselect or
     * onSelect runs before filter.isApplied() is read. The flag the listener receives is therefore
     * whatever state selectionHelper left on the filter.
     */
    private void dispatchFilter(FilterData filter) {
        if (filter != null) {
            if (filter.isApplied()) {
                setSelectedStyle(false);
                filterClickListener.onFilterSelected(selectionHelper.onDeselect(filter), filter.getFilterKey(), filter.getValue(), filter.isApplied());
            } else {
                setSelectedStyle(true);
                filterClickListener.onFilterSelected(selectionHelper.onSelect(filter), filter.getFilterKey(), filter.getValue(), filter.isApplied());
            }
        }
    }

    /**
     * Selected chips get the green line background and green text, unselected ones the grey
     * disabled-line background and grey text.
     */
    private void setSelectedStyle(boolean isSelected) {
        if (isSelected) {
            rootView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.drawable_background_line_green_feedback));
            filterText.setTextColor(ResourceUtils.getColor(R.color.color_green));
        } else {
            rootView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.drawable_button_line_grey_disabled_background_feedback));
            filterText.setTextColor(ResourceUtils.getColor(R.color.color_text_grey));
        }
    }
}
