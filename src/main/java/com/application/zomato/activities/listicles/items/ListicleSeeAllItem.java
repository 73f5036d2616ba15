/*
 * Row data for view type 5, copying the see-all text and deeplink from a response once; the
 * adapter shows the text and opens the deeplink on tap.
 */
package com.application.zomato.activities.listicles.items;

import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.listicles.data.ListicleResponse;

public class ListicleSeeAllItem extends BrandPageItem {

    private String seeAllText;
    private String deeplink;

    public ListicleSeeAllItem(final ListicleResponse response) {
        seeAllText = response.getSeeAllText();
        deeplink = response.getDeeplink();
        viewType = 5;
    }

    public String getSeeAllText() {
        return seeAllText;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
