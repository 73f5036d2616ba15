/*
 * A cart's items for one menu category, parsed by Gson from "category_id" and "items", with lookup
 * and removal by item id over that list.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class CartCategory implements Serializable {
    @Expose
    @SerializedName("category_id")
    int categoryId;

    @Expose
    @SerializedName("items")
    ArrayList<OrderItem> orderItems = new ArrayList<>();

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the live list, so changes made through it change this category; it may be null after
     * setOrderItems(null) or an explicit JSON null, which both methods below handle.
     */
    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /** True when an item of this category has the same item id as orderItem. */
    public boolean containsOrderItem(OrderItem orderItem) {
        if (orderItems == null || orderItem == null) {
            return false;
        }
        // Every element must be non-null, since each one is dereferenced; the first id match ends
        // the scan.
        for (OrderItem item : orderItems) {
            if (item.getItem_id() == orderItem.getItem_id()) {
                return true;
            }
        }
        return false;
    }

    /** Removes the items of this category that have the given item id. */
    public void removeOrderItem(int itemId) {
        if (orderItems == null) {
            return;
        }
        // Walks backwards so a removal never shifts an element not yet visited, and removes every
        // match: ids [5, 7, 5] with itemId 5 become [7].
        for (int i = orderItems.size() - 1; i >= 0; i--) {
            if (orderItems.get(i).getItem_id() == itemId) {
                orderItems.remove(i);
            }
        }
    }
}
