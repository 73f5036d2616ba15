/*
 * Turns a server bill into category lists. Gson fills the three wrapped lists under the names
 * items, popup_items and payment_page_items, and populateItemLists then unwraps each container and
 * files each item in a list chosen by its type string. Nested option groups are unwrapped along
 * the way: an item's group containers become OrderGroup objects, and each group's item containers
 * are unwrapped in turn. The constructor seeds subtotal2, total and restaurantTotal with one zero
 * placeholder each, which populateItemLists overwrites in slot 0. populateItemLists must run after
 * the JSON is loaded, and it does not clear any list first, so a second call appends every item
 * again.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Order implements Serializable {

    /**
     * Has no serialized name and is filled by populateItemLists with dish, bogo_dish, treat_dish
     * and plan items, in arrival order.
     */
    private ArrayList<OrderItem> dishes = new ArrayList<>();

    @Expose
    @SerializedName("items")
    private ArrayList<OrderItem.Container> allItems = new ArrayList<>();

    @Expose
    @SerializedName("popup_items")
    private ArrayList<OrderItem.Container> popUpItemContainers = new ArrayList<>();
    /**
     * Built from popUpItemContainers by populateItemLists, keeping only items whose type is not
     * blank.
     */
    private ArrayList<OrderItem> popUpItems = new ArrayList<>();

    @Expose
    @SerializedName("payment_page_items")
    private ArrayList<OrderItem.Container> paymentPageItemContainers = new ArrayList<>();
    /**
     * Built from paymentPageItemContainers by populateItemLists and then reversed.
     */
    private ArrayList<OrderItem> paymentPageItems = new ArrayList<>();

    private ArrayList<OrderItem> taxes = new ArrayList<>();
    private ArrayList<OrderItem> salt_discounts = new ArrayList<>();
    private ArrayList<OrderItem> voucher_discounts = new ArrayList<>();
    private ArrayList<OrderItem> loyalty_discounts = new ArrayList<>();
    private ArrayList<OrderItem> taxesAndCharges = new ArrayList<>();
    private ArrayList<OrderItem> subtotal2 = new ArrayList<>(); // always contains one item
    private ArrayList<OrderItem> total;// always contains one item
    private ArrayList<OrderItem> restaurantTotal;// always contains one item
    /**
     * Receives both charge and extra items, and is created in the constructor rather than here.
     */
    private ArrayList<OrderItem> charges;
    /**
     * Catch-all for any non-blank type that matches none of the known names.
     */
    private ArrayList<OrderItem> misc;
    private ArrayList<OrderItem> alternate_total;

    public Order() {

        // Placeholder so subtotal2 holds one element; populateItemLists replaces it with set(0,
        // ...), which would throw on an empty list.
        OrderItem subtotal = new OrderItem();
        subtotal.setQuantity(0);
        subtotal.setTotal_cost(0);
        subtotal.setItem_name("Subtotal");
        subtotal2.add(subtotal);

        total = new ArrayList<>();
        // setQuantity recomputes total_cost as unit_cost times quantity, here 0 times 0, so the
        // placeholder stays at zero whichever order the two setters run in.
        OrderItem item = new OrderItem();
        item.setTotal_cost(0);
        item.setQuantity(0);
        total.add(item);

        restaurantTotal = new ArrayList<>();
        OrderItem item2 = new OrderItem();
        item2.setTotal_cost(0);
        item2.setQuantity(0);
        restaurantTotal.add(item2);

        charges = new ArrayList<>();
        misc = new ArrayList<>();
        alternate_total = new ArrayList<>();

    }

    public ArrayList<OrderItem> getDishes() {
        return dishes;
    }

    public void setDishes(ArrayList<OrderItem> dishes) {
        this.dishes = dishes;
    }

    public ArrayList<OrderItem> getTaxes() {
        return taxes;
    }

    public void setTaxes(ArrayList<OrderItem> taxes) {
        this.taxes = taxes;
    }

    public ArrayList<OrderItem> getSalt_discounts() {
        return salt_discounts;
    }

    public void setSalt_discounts(ArrayList<OrderItem> salt_discounts) {
        this.salt_discounts = salt_discounts;
    }

    public ArrayList<OrderItem> getSubtotal2() {
        return subtotal2;
    }

    public void setSubtotal2(ArrayList<OrderItem> subtotal2) {
        this.subtotal2 = subtotal2;
    }

    public ArrayList<OrderItem> getTotal() {
        return total;
    }

    public void setTotal(ArrayList<OrderItem> total) {
        this.total = total;
    }

    public ArrayList<OrderItem> getRestaurantTotal() {
        return restaurantTotal;
    }

    public void setRestaurantTotal(ArrayList<OrderItem> restaurantTotal) {
        this.restaurantTotal = restaurantTotal;
    }

    public ArrayList<OrderItem> getCharges() {
        return charges;
    }

    public void setCharges(ArrayList<OrderItem> charges) {
        this.charges = charges;
    }

    public ArrayList<OrderItem> getVoucher_discounts() {
        return voucher_discounts;
    }

    public void setVoucher_discounts(ArrayList<OrderItem> voucher_discounts) {
        this.voucher_discounts = voucher_discounts;
    }

    public ArrayList<OrderItem> getLoyalty_discounts() {
        return loyalty_discounts;
    }

    public void setLoyalty_discounts(ArrayList<OrderItem> loyalty_discounts) {
        this.loyalty_discounts = loyalty_discounts;
    }

    public ArrayList<OrderItem> getTaxesAndCharges() {
        return taxesAndCharges;
    }

    public void setTaxesAndCharges(ArrayList<OrderItem> taxesAndCharges) {
        this.taxesAndCharges = taxesAndCharges;
    }

    public ArrayList<OrderItem> getPopUpItems() {
        return popUpItems;
    }

    public void setPopUpItems(ArrayList<OrderItem> popUpItems) {
        this.popUpItems = popUpItems;
    }

    public ArrayList<OrderItem> getPaymentPageItems() {
        return paymentPageItems;
    }

    public void setPaymentPageItems(ArrayList<OrderItem> paymentPageItems) {
        this.paymentPageItems = paymentPageItems;
    }

    /**
     * Replaces the item's groups with the groups unwrapped from its group containers, unwrapping
     * each group's items first. Does nothing when the item or its container list is null, so the
     * existing groups are kept.
     */
    public void setGroupsFromGroupContainersInOrderItem(OrderItem orderItem) {
        if (orderItem != null && orderItem.getGroupContainers() != null) {
            ArrayList<OrderGroup> groups = new ArrayList<>();
            for (OrderGroup.Container groupC : orderItem.getGroupContainers()) {
                OrderGroup group = groupC.getOrderGroup();
                setItemsFromItemContainersInOrderGroup(group);
                groups.add(group);
            }
            orderItem.setGroups(groups);
        }
    }

    /**
     * Builds the group's item list from its containers, skips null items and stores the list
     * reversed: containers holding A, null, B give the items B, A. Does nothing when the group or
     * its container list is null.
     */
    public void setItemsFromItemContainersInOrderGroup(OrderGroup group) {
        if (group != null && group.getItemContainers() != null) {
            ArrayList<OrderItem> items = new ArrayList<>();
            for (OrderItem.Container itemC : group.getItemContainers()) {
                OrderItem item = itemC.getItem();
                if (item != null) {
                    items.add(item);
                }
            }
            Collections.reverse(items);
            group.setItems(items);
        }
    }

    /**
     * Reads only the container lists, so it must follow deserialization. Precondition: subtotal2,
     * total and restaurantTotal each hold at least one element, as they do after the constructor;
     * if a setter replaced one with an empty list, set(0, ...) would throw
     * IndexOutOfBoundsException.
     */
    public void populateItemLists() {

        if (allItems != null && allItems.size() > 0) {
            for (OrderItem.Container orderItemContainer : allItems) {
                OrderItem orderItem = orderItemContainer.getItem();
                // Groups are unwrapped before the type check, so an item later dropped for a blank
                // type still has its groups set.
                setGroupsFromGroupContainersInOrderItem(orderItem);
                // Items with a null or whitespace-only type are dropped. The type is then compared
                // untrimmed, so " tax" passes this check, matches no name and lands in misc.
                if (orderItem != null && orderItem.getType() != null && orderItem.getType().trim().length() > 0) {
                    String type = orderItem.getType();
                    if (type.equals("dish") || type.equals("bogo_dish") || type.equals("treat_dish") || type.equals("plan")) {
                        getDishes().add(orderItem);
                    } else if (type.equals("tax")) {
                        getTaxes().add(orderItem);
                    } else if (type.equals("subtotal2")) {
                        // Single-slot categories: each match overwrites slot 0, so when several
                        // subtotal2 items arrive only the last one is kept.
                        getSubtotal2().set(0, orderItem);
                    } else if (type.equals("charge")) {
                        getCharges().add(orderItem);
                    } else if (type.equals("total_user")) {
                        getTotal().set(0, orderItem);
                    } else if (type.equals("voucher_discount") || type.equals("voucher_discounts") || type.equals("dominos_coupon") || type.equals("promo")) {
                        getVoucher_discounts().add(orderItem);
                    } else if (type.equals("salt_discount") || type.equals("salt_discounts")) {
                        getSalt_discounts().add(orderItem);
                    } else if (type.equals("extra")) {
                        getCharges().add(orderItem);
                    } else if (type.equals("loyalty_discount")) {
                        getLoyalty_discounts().add(orderItem);
                    } else if (type.equals("taxes_and_charges")) {
                        getTaxesAndCharges().add(orderItem);
                    } else if (type.equals("restaurant_total")) {
                        getRestaurantTotal().set(0, orderItem);
                    } else if (type.equals("alternate_total_user")) {
                        // alternate_total is not reversed below, so these lines stay in arrival
                        // order.
                        getAlternate_total().add(orderItem);
                    } else {
                        getMisc().add(orderItem);
                    }
                }

            }

            // Reverses each list built above except dishes and alternate_total; taxes received as
            // T1, T2 end up as T2, T1. The single-slot lists are not touched.
            Collections.reverse(getCharges());
            Collections.reverse(getSalt_discounts());
            Collections.reverse(getTaxes());
            Collections.reverse(getVoucher_discounts());
            Collections.reverse(getLoyalty_discounts());
            Collections.reverse(getTaxesAndCharges());
            Collections.reverse(getMisc());
        }

        // Popup items keep their arrival order because this list is never reversed.
        if (popUpItemContainers != null && popUpItemContainers.size() > 0) {
            for (OrderItem.Container orderItemContainer : popUpItemContainers) {
                OrderItem orderItem = orderItemContainer.getItem();
                setGroupsFromGroupContainersInOrderItem(orderItem);

                if (orderItem != null && !StringUtils.isBlank(orderItem.getType())) {
                    this.popUpItems.add(orderItem);
                }
            }
        }

        if (paymentPageItemContainers != null && paymentPageItemContainers.size() > 0) {
            for (OrderItem.Container orderItemContainer : this.paymentPageItemContainers) {
                OrderItem orderItem = orderItemContainer.getItem();
                setGroupsFromGroupContainersInOrderItem(orderItem);

                if (orderItem != null && !StringUtils.isBlank(orderItem.getType())) {
                    this.paymentPageItems.add(orderItem);
                }
            }

            // The reversal covers the whole list, so any items set through setPaymentPageItems
            // before this call are flipped too.
            if (paymentPageItems != null && !paymentPageItems.isEmpty()) {
                Collections.reverse(getPaymentPageItems());
            }
        }

    }

    /**
     * Scans only the dish list and compares item_id, so taxes, charges and other lines never
     * match. With dishes whose ids are 11 and 42, containsMenuItem(42) is true and
     * containsMenuItem(7) is false.
     */
    public boolean containsMenuItem(int id) {
        if (getDishes() != null && getDishes().size() > 0) {
            for (OrderItem dish : getDishes()) {
                if (dish.getItem_id() == id) {
                    return true;
                }
            }
        }

        return false;
    }


    public ArrayList<OrderItem> getMisc() {
        return misc;
    }

    public void setMisc(ArrayList<OrderItem> misc) {
        this.misc = misc;
    }

    public ArrayList<OrderItem> getAlternate_total() {
        return alternate_total;
    }

    public void setAlternate_total(ArrayList<OrderItem> alternate_total) {
        this.alternate_total = alternate_total;
    }
}
