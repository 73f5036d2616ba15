/*
 * Models one line of an order bill, such as a dish, a tax, a discount or a total, told apart by
 * its type string. Fields tagged @Expose and @SerializedName are mapped by Gson under the given
 * JSON names; the others, such as groups, tax_id and contents, are set only in code. Several flags
 * arrive as integers and are read as booleans by testing for exactly 1. setQuantity keeps
 * total_cost in step with unit_cost. clone copies a line and replaces the copy's groups with
 * ZUtil.deepCopy of them. Container wraps the JSON object found under the "item" key.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderItem implements Serializable, Cloneable {

    /**
     * Comes from JSON under reduced_cost_after_bogo, while costAfterApplyingBogo below has no
     * serialized name and is only set in code.
     */
    @Expose
    @SerializedName("reduced_cost_after_bogo")
    private double reducedCostAfterBogo = 0;
    private double costAfterApplyingBogo = 0;
    @Expose
    @SerializedName("is_bogo_active")
    private boolean isBogoActive = false;

    /**
     * Object.clone makes a shallow field copy, so strings and the groupContainers and contents
     * lists stay shared with the original; only groups is replaced, with ZUtil.deepCopy of the
     * copied reference.
     */
    @Override
    public Object clone() {
        Object result;

        try {
            OrderItem copy = (OrderItem) super.clone();
            copy.setGroups(ZUtil.deepCopy(copy.getGroups()));

            result = copy;
        } catch (CloneNotSupportedException e) {
            CrashReporter.logException(e);
            result = new Object();
        }

        return result;
    }

    /**
     * True when any entry has the same item_id, whatever its quantity, type or customisation: a
     * line with id 42 matches a list holding any other line with id 42. A null or empty list gives
     * false.
     */
    public boolean isPresentInThisList(ArrayList<OrderItem> list) {
        if (list != null && list.size() > 0) {
            for (OrderItem orderItem : list) {
                if (this.getItem_id() == orderItem.getItem_id()) {
                    return true;
                }
            }
        }

        return false;
    }


    public boolean isBogoActive() {
        return isBogoActive;
    }

    public void setIsBogoActive(boolean isBogoActive) {
        this.isBogoActive = isBogoActive;
    }

    /**
     * Matches the JSON shape in which each line sits under an "item" key; Order unwraps it with
     * getItem and skips the entry when the item is null.
     */
    public static class Container implements Serializable, Cloneable {
        @Expose
        @SerializedName("item")
        private OrderItem item = new OrderItem();

        /**
         * Shallow copy: the copy points to the same OrderItem, so changing the item through either
         * container changes it for both.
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

        public OrderItem getItem() {
            return item;
        }

        public void setItem(OrderItem item) {
            this.item = item;
        }


    }

    /**
     * Not mapped from JSON; Order fills it from groupContainers, and clone replaces it with a
     * copy.
     */
    ArrayList<OrderGroup> groups = new ArrayList<>();

    @Expose
    @SerializedName("groups")
    public ArrayList<OrderGroup.Container> groupContainers = new ArrayList<>();

    /**
     * Read from the JSON key id; containsMenuItem and isPresentInThisList compare lines by this
     * value alone.
     */
    @Expose
    @SerializedName("id")
    public int item_id;

    @Expose
    @SerializedName("item_name")
    public String item_name = "";

    @Expose
    @SerializedName("type")
    public String type = "";

    @Expose
    @SerializedName("unit_cost")
    public double unit_cost = 0;

    @Expose
    @SerializedName("total_cost")
    public double total_cost = 0;

    @Expose
    @SerializedName("quantity")
    public int quantity;

    @Expose
    @SerializedName("comment")
    public String comment = "";

    /**
     * The JSON key is choose_text, while the field is named choice_text.
     */
    @Expose
    @SerializedName("choose_text")
    public String choice_text = "";

    public int tax_id = 0;

    public double value = 0;

    public String desc;

    public boolean is_tax_inclusive;

    @Expose
    @SerializedName("old_unit_cost")
    private double old_unit_cost = 0;

    @Expose
    @SerializedName("old_total_cost")
    private double old_total_cost = 0;

    @Expose
    @SerializedName("customizations_unavailable")
    private boolean customizations_unavailable;

    @Expose
    @SerializedName("item_unavailable")
    private boolean item_unavailable;

    @Expose
    @SerializedName("display_cost")
    private String display_cost = "";

    @Expose
    @SerializedName("tag_ids")
    public String tagIds = "";

    /**
     * Not mapped from JSON, and neither are is_percentage, serves and always_show_on_checkout.
     */
    public ArrayList<String> contents = new ArrayList<>();
    public boolean is_percentage;
    public String serves = "";

    /**
     * Kept as the integer sent under mrp_item; this class has no boolean accessor for it.
     */
    @Expose
    @SerializedName("mrp_item")
    public int is_mrp_item;

    public boolean always_show_on_checkout = false;

    @Expose
    @SerializedName("item_tag_image")
    public String itemTagImageUrl = "";

    /**
     * Integer flag read by isHidden. It defaults to 1, so a line counts as hidden unless the JSON
     * supplies another value.
     */
    @Expose
    @SerializedName("is_hidden")
    private int isHidden = 1;

    /**
     * Integer flag read by shouldDeterSendingItem; it defaults to 0, which reads as false.
     */
    @Expose
    @SerializedName("deter_sending_item")
    private int shouldDeterSendingItem = 0;

    @Expose
    @SerializedName("added_bottom_text")
    public String addedBottomText = "";

    @Expose
    @SerializedName("not_added_bottom_text")
    public String notAddedBottomText = "";

    @Expose
    @SerializedName("is_treats_free_dish")
    public int isTreatsFreeDish = 0;

    @Expose
    @SerializedName("duration_id")
    public int duration_id = 0;

    @Expose
    @SerializedName("is_plan")
    public boolean is_plan = false;

    @Expose
    @SerializedName("remove_popup_title")
    public String removePopupTitle = "";

    @Expose
    @SerializedName("remove_popup_text")
    public String removePopupText = "";

    @Expose
    @SerializedName("item_auto_add_toast_message")
    public String itemAutoAddToastMessage = "";

    @Expose
    @SerializedName("plan_not_added_cart_bottom_text")
    public String plan_not_added_cart_bottom_text = "";

    @Expose
    @SerializedName("item_auto_already_added_toast_message")
    public String item_auto_already_added_toast_message = "";

    @Expose
    @SerializedName("price_display_text")
    public String price_display_text = "";

    @Expose
    @SerializedName("sub_desc")
    public String sub_desc = "";

    public double getReducedCostAfterBogo() {
        return reducedCostAfterBogo;
    }

    public void setReducedCostAfterBogo(double reducedCostAfterBogo) {
        this.reducedCostAfterBogo = reducedCostAfterBogo;
    }

    public double getCostAfterApplyingBogo() {
        return costAfterApplyingBogo;
    }

    public void setCostAfterApplyingBogo(double costAfterApplyingBogo) {
        this.costAfterApplyingBogo = costAfterApplyingBogo;
    }

    public ArrayList<OrderGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<OrderGroup> groups) {
        this.groups = groups;
    }

    public ArrayList<OrderGroup.Container> getGroupContainers() {
        return groupContainers;
    }

    public void setGroupContainers(ArrayList<OrderGroup.Container> groupContainers) {
        this.groupContainers = groupContainers;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Also overwrites total_cost with unit_cost times quantity: unit_cost 120 and quantity 3 give
     * 360. Set unit_cost first, and call setTotal_cost after this if a different total is wanted,
     * because this call replaces any total set earlier.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        this.total_cost = this.unit_cost * this.quantity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(double unit_cost) {
        this.unit_cost = unit_cost;
    }

    public double getTotal_cost() {
        return total_cost;
    }

    /**
     * Sets the total directly; a later setQuantity replaces it.
     */
    public void setTotal_cost(double total_cost) {
        this.total_cost = total_cost;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getChoice_text() {
        return choice_text;
    }

    public void setChoice_text(String choice_text) {
        this.choice_text = choice_text;
    }

    public int getTax_id() {
        return tax_id;
    }

    public void setTax_id(int tax_id) {
        this.tax_id = tax_id;
    }

    public double getOld_unit_cost() {
        return old_unit_cost;
    }

    public void setOld_unit_cost(double old_unit_cost) {
        this.old_unit_cost = old_unit_cost;
    }

    public double getOld_total_cost() {
        return old_total_cost;
    }

    public void setOld_total_cost(double old_total_cost) {
        this.old_total_cost = old_total_cost;
    }

    public boolean isCustomizations_unavailable() {
        return customizations_unavailable;
    }

    public void setCustomizations_unavailable(boolean customizations_unavailable) {
        this.customizations_unavailable = customizations_unavailable;
    }

    public boolean isItem_unavailable() {
        return item_unavailable;
    }

    public void setItem_unavailable(boolean item_unavailable) {
        this.item_unavailable = item_unavailable;
    }

    public String getDisplay_cost() {
        return display_cost;
    }

    public void setDisplay_cost(String display_cost) {
        this.display_cost = display_cost;
    }

    /**
     * Reads tagIds, the field mapped from tag_ids.
     */
    public String getTag_ids() {
        return tagIds;
    }

    public void setTag_ids(String tags) {
        this.tagIds = tags;
    }

    public ArrayList<String> getContents() {
        return contents;
    }

    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }

    public String getServes() {
        return serves;
    }

    public void setServes(String serves) {
        this.serves = serves;
    }

    public boolean isAlways_show_on_checkout() {
        return always_show_on_checkout;
    }

    public void setAlways_show_on_checkout(boolean always_show_on_checkout) {
        this.always_show_on_checkout = always_show_on_checkout;
    }

    public void setItemTagImageUrl(String url) {
        this.itemTagImageUrl = url;
    }


    public String getItemTagImageUrl() {
        return itemTagImageUrl;
    }

    /**
     * Only the exact value 1 counts as hidden; 0, 2 or any other number gives false.
     */
    public boolean isHidden() {
        return isHidden == 1;
    }

    /**
     * Stores the flag back as 1 or 0, keeping the integer form that the JSON uses.
     */
    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden ? 1 : 0;
    }

    public boolean shouldDeterSendingItem() {
        return shouldDeterSendingItem == 1;
    }

    public void setShouldDeterSendingItem(boolean shouldDeterSendingItem) {
        this.shouldDeterSendingItem = shouldDeterSendingItem ? 1 : 0;
    }

    public String getAddedBottomText() {
        return addedBottomText;
    }

    public void setAddedBottomText(String addedBottomText) {
        this.addedBottomText = addedBottomText;
    }

    public String getNotAddedBottomText() {
        return notAddedBottomText;
    }

    public void setNotAddedBottomText(String notAddedBottomText) {
        this.notAddedBottomText = notAddedBottomText;
    }

    /**
     * Applies the same 1-means-true rule as isHidden to isTreatsFreeDish.
     */
    public boolean isTreatsFreeDish() {
        return isTreatsFreeDish == 1;
    }

    public void setIsTreatsFreeDish(boolean isTreatsFreeDish) {
        this.isTreatsFreeDish = isTreatsFreeDish ? 1 : 0;
    }

    public int getDuration_id() {
        return duration_id;
    }

    public void setDuration_id(int duration_id) {
        this.duration_id = duration_id;
    }

    public boolean isIs_plan() {
        return is_plan;
    }

    /**
     * This setter is named setIsPlan while the getter is isIs_plan; both use is_plan.
     */
    public void setIsPlan(boolean is_plan) {
        this.is_plan = is_plan;
    }

    public String getRemovePopupTitle() {
        return removePopupTitle;
    }

    public void setRemovePopupTitle(String removePopupTitle) {
        this.removePopupTitle = removePopupTitle;
    }

    public String getRemovePopupText() {
        return removePopupText;
    }

    public void setRemovePopupText(String removePopupText) {
        this.removePopupText = removePopupText;
    }

    public String getItemAutoAddToastMessage() {
        return itemAutoAddToastMessage;
    }

    public void setItemAutoAddToastMessage(String itemAutoAddToastMessage) {
        this.itemAutoAddToastMessage = itemAutoAddToastMessage;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPlan_not_added_cart_bottom_text() {
        return plan_not_added_cart_bottom_text;
    }

    public void setPlan_not_added_cart_bottom_text(String plan_not_added_cart_bottom_text) {
        this.plan_not_added_cart_bottom_text = plan_not_added_cart_bottom_text;
    }

    public String getItem_auto_already_added_toast_message() {
        return item_auto_already_added_toast_message;
    }

    public void setItem_auto_already_added_toast_message(String item_auto_already_added_toast_message) {
        this.item_auto_already_added_toast_message = item_auto_already_added_toast_message;
    }

    public String getPrice_display_text() {
        return price_display_text;
    }

    public void setPrice_display_text(String price_display_text) {
        this.price_display_text = price_display_text;
    }

    public String getSub_desc() {
        return sub_desc;
    }

    public void setSub_desc(String sub_desc) {
        this.sub_desc = sub_desc;
    }
}
