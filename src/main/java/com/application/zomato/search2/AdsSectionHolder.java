/*
 * Shows or hides the ads section header and its container for a VisualGroup. Both become visible
 * only when the group's items are non-empty, at least one item is a Restaurant2, and the title is
 * not blank. In every other case bind hides both views. hideSection and clear also just hide both.
 */
package com.application.zomato.search2;

import android.view.View;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.zomato.util.CollectionUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;

import java.util.ArrayList;

public class AdsSectionHolder {

    private final ZSectionHeader header;
    MeasurableLinearLayout adsContainer;

    public AdsSectionHolder(View view) {
        header = (ZSectionHeader) view.findViewById(R.id.parent_header);
        adsContainer = (MeasurableLinearLayout) view.findViewById(R.id.ads_container);
    }

    public void bind(VisualGroup group) {
        // group.getItems() is called here, so group must not be null when bind is called.
        if (CollectionUtils.isNullOrEmpty(group.getItems())) {
            hideAll();
        } else if(!hasAds(group.getItems())){
            hideAll();
        } else if (group != null && !StringUtils.isBlank(group.getTitle())) {
            header.setZSectionHeaderTitleText(group.getTitle());
            setVisible(true);
        } else {
            hideAll();
        }
    }

    /**
     * Returns true at the first Restaurant2 entry; an instanceof test is already false for null
     * entries.
     */
    private boolean hasAds(ArrayList<Object> items){
        boolean result = false;
        if (!CollectionUtils.isNullOrEmpty(items)) {
            for (int index = 0; index < items.size(); index++) {
                if(items.get(index) != null && items.get(index) instanceof Restaurant2){
                    return true;
                }
            }
        }
        return result;
    }

    private void setVisible(boolean isVisible) {
        header.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        adsContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void hideSection() {
        hideAll();
    }

    private void hideAll() {
        header.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
    }

    public void clear() {
        hideAll();
    }
}
