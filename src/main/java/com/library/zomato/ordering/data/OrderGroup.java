/*
 * A named group of order items, parsed with each item wrapped in an OrderItem.Container, alongside
 * a plain items list that holds the unwrapped items. Container unwraps a group from a "group" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class OrderGroup implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("label")
    public String label;

    /**
     * This is the raw parsed form under the "items" key, and getItemContainers returns this live
     * list.
     */
    @Expose
    @SerializedName("items")
    ArrayList<OrderItem.Container> itemContainers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<OrderItem.Container> getItemContainers() {
        return itemContainers;
    }

    /** Filled from the item containers by Order after parsing, or by the menu when it builds a cart. */
    ArrayList<OrderItem> items = new ArrayList<>();

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    /**
     * super.clone copies the fields by reference, so the clone shares itemContainers and items
     * with the original; adding to one group's list changes the other's.
     */
    @Override
    public Object clone() {
        Object result;
        try {
            result = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            result = new Object();
        }
        return result;
    }

    public static class Container implements Serializable, Cloneable {
        @Expose
        @SerializedName("group")
        OrderGroup orderGroup = new OrderGroup();

        public OrderGroup getOrderGroup() {
            return orderGroup;
        }
    }
}
