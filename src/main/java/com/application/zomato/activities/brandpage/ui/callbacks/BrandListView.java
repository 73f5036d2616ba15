/*
 * Screen callback that receives the built item list and, through FilterListener, filter
 * selections.
 */
package com.application.zomato.activities.brandpage.ui.callbacks;

import com.application.zomato.activities.brandpage.model.BrandPageItem;

import java.util.List;

public interface BrandListView extends FilterListener {
    void showItems(List<BrandPageItem> items);
}
