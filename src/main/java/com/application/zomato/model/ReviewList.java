/*
 * Collects ReviewItem entries in memory; addItem appends them in call order, and getItems returns
 * the backing list itself.
 */
package com.application.zomato.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewList implements Serializable {
    ArrayList<ReviewItem> items = new ArrayList<>();

    public ArrayList<ReviewItem> getItems() { return items; }

    public void addItem(ReviewItem item) {
        items.add(item);
    }
}
