/*
 * List item with viewType 9 that carries one text string, exposed read-only.
 */
package com.application.zomato.activities.brandpage.model;

public class TitleItem extends BrandPageItem {
    private String text;

    public TitleItem(String text) {
        this.viewType = 9;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
