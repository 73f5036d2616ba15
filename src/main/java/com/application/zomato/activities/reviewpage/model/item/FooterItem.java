/*
 * List item of view type 4, which the adapter binds as the spacer row.
 */
package com.application.zomato.activities.reviewpage.model.item;

import com.application.zomato.activities.brandpage.model.BrandPageItem;

public class FooterItem extends BrandPageItem {

    public FooterItem() {
        viewType = 4;
    }
}
