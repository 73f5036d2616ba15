/*
 * Placeholder list item that always carries viewType 8.
 */
package com.application.zomato.activities.brandpage.model;

public class DummyItem extends BrandPageItem {
    public DummyItem() {
        this.viewType = 8;
    }
}
