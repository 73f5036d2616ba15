/*
 * Binds one sort or filter option into a label cell inside a RecyclerView and reports taps on it.
 * The title is drawn in green when the option's FilterData is applied and black when it is not. A
 * tap first asks the adapter's FilterCallbacks to select or deselect the option, then hands that
 * result, with the option's key, value and applied flag, to the FilterListener. The holder keeps
 * no selection state of its own and reads isApplied from the FilterData on each bind and each tap.
 */
package com.application.zomato.activities.brandfilter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BrandFilterAdapter;
import com.application.zomato.activities.brandpage.model.filter.SortFilterItem;
import com.application.zomato.activities.brandpage.model.response.FilterData;
import com.application.zomato.activities.brandpage.ui.callbacks.FilterListener;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.TextViews.ZTextView;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    ZCustomLabelCell labelCell;
    FilterListener filterListener;
    BrandFilterAdapter.FilterCallbacks optionListener;

    public FilterViewHolder(ZCustomLabelCell labelCell, FilterListener filterListener, BrandFilterAdapter.FilterCallbacks optionListener){
        super(labelCell);
        this.labelCell              = labelCell;
        this.filterListener         = filterListener;
        this.optionListener         = optionListener;
    }

    /**
     * A null item leaves the cell exactly as it was last bound, including its old title, colour
     * and click listener. Every other bind restyles the cell and replaces its listener, so a
     * recycled holder never keeps the previous option's click target.
     */
    public void bind(SortFilterItem item, int position) {
        if(item != null){
            final FilterData filterData = item.getFilter();
            labelCell.setBackgroundType(ZCustomLabelCell.BackgroundType.LIGHT);
            labelCell.getTitleTextView().setTextViewType(ZTextView.TextViewType.BODY);
            labelCell.setSize(ZCustomLabelCell.CellSize.TINY);
            labelCell.setSeparatorType(ZCustomLabelCell.LabelStyle.END_TO_END);
            labelCell.setTitleString(filterData.getDisplayTitle());
            if (filterData.isApplied()) {
                applySelectedColor(true);
            } else {
                applySelectedColor(false);
            }

            // The listener captures this bind's FilterData, so a tap acts on the option shown when
            // the cell was last bound.
            labelCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyItemClick(filterData);
                }
            });
        }
    }

    /**
     * Java evaluates arguments left to right, so onDeselect or onSelect runs before getFilterKey,
     * getValue and isApplied are read. The applied flag passed on therefore reflects any change
     * the callback made to the FilterData.
     */
    private void applyItemClick(FilterData filterData) {
        if (filterData != null) {
            if (filterData.isApplied()) {
                filterListener.onFilterSelected(optionListener.onDeselect(filterData), filterData.getFilterKey(), filterData.getValue(), filterData.isApplied());
            } else {
                filterListener.onFilterSelected(optionListener.onSelect(filterData), filterData.getFilterKey(), filterData.getValue(), filterData.isApplied());
            }
        }
    }

    /**
     * Switching to CUSTOM is what lets the green custom colour show; the false branch switches
     * back to BLACK, so a recycled cell doesn't stay green.
     */
    private void applySelectedColor(boolean value) {
        if (value) {
            labelCell.getTitleTextView().setColorType(ZTextView.ColorType.CUSTOM);
            labelCell.getTitleTextView().setCustomColor(ResourceUtils.getColor(R.color.color_green));
        } else {
            labelCell.getTitleTextView().setColorType(ZTextView.ColorType.BLACK);
        }
    }
}
