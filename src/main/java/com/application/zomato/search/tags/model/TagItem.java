/*
 * Wraps a SearchTag as a BrandPageItem with view type 1, which TagsAdapter binds as a tag chip.
 */
package com.application.zomato.search.tags.model;

import com.application.zomato.activities.brandpage.model.BrandPageItem;

public class TagItem extends BrandPageItem {

    private SearchTag tag;

    public TagItem(SearchTag tag) {
        // view type of a tag item
        viewType = 1;
        this.tag = tag;
    }

    public SearchTag getTag() {
        return tag;
    }
}
