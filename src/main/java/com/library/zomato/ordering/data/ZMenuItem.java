/*
 * Holds one menu item as Gson reads it. It carries price fields, tax id and flags, display texts,
 * plan and free-dish flags, and option groups wrapped in ZMenuGroup.Container. It also has local
 * state that is not tied to a JSON key: the unwrapped groups, totalPrice, isSelected and
 * isBogoBannerShown. There are three ways to copy an item. The copy constructor takes a new
 * quantity and can share or copy groups. clone replaces groups with the result of ZUtil.deepCopy.
 * Container.clone copies only the wrapper. Several int flags are turned into booleans by comparing
 * them to 1.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;
import java.io.Serializable;
import java.util.ArrayList;

public class ZMenuItem implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    int id;

    /**
     * Most string fields default to "", so their getters are non-null when the response omits the
     * key.
     */
    @Expose
    @SerializedName("name")
    String name = "";

    @Expose
    @SerializedName("desc")
    String desc = "";

    @Expose
    @SerializedName("sub_desc")
    String subDesc = "";

    /**
     * price, minPrice and maxPrice are 0.0 when absent, so a missing price can't be told apart
     * from a zero price.
     */
    @Expose
    @SerializedName("price")
    double price;

    @Expose
    @SerializedName("min_price")
    double minPrice;

    @Expose
    @SerializedName("max_price")
    double maxPrice;

    @Expose
    @SerializedName("price_display_text")
    String priceDisplayText = "";

    @Expose
    @SerializedName("currency")
    String currency = "";

    @Expose
    @SerializedName("currency_suffix")
    boolean currencySuffix;

    /**
     * This is the only JSON-mapped field with a setter.
     */
    @Expose
    @SerializedName("quantity")
    int quantity;

    @Expose
    @SerializedName("tax_id")
    int taxId;

    /**
     * isMrpItem returns this int as it is. It does no comparison to 1, unlike isDefault,
     * getIsVisible and isTreatsFreeDish.
     */
    @Expose
    @SerializedName("mrp_item")
    int mrpItem;

    @Expose
    @SerializedName("is_tax_inclusive")
    boolean taxInclusive;

    @Expose
    @SerializedName("tag_ids")
    String tagIds = "";

    @Expose
    @SerializedName("contents")
    ArrayList<String> contents = new ArrayList<>();

    @Expose
    @SerializedName("serves")
    String serves = "";

    @Expose
    @SerializedName("image_url")
    String imageUrl = "";

    @Expose
    @SerializedName("image_url_thumb")
    String imageUrlThumb = "";

    @Expose
    @SerializedName("item_tag_image")
    String itemTagImageUrl = "";

    @Expose
    @SerializedName("parent_menu_id")
    int parentMenuId;

    @Expose
    @SerializedName("always_show_on_checkout")
    boolean alwaysShowOnCheckout;

    @Expose
    @SerializedName("is_default")
    int isDefault;

    /**
     * Defaults to 1, so getIsVisible is true when the key is absent. A sent 0 hides the item.
     */
    @Expose
    @SerializedName("is_visible")
    int isVisible = 1;

    @Expose
    @SerializedName("is_bogo_active")
    boolean bogoActive;

    @Expose
    @SerializedName("added_bottom_text")
    String addedBottomText = "";

    @Expose
    @SerializedName("not_added_bottom_text")
    String notAddedBottomText = "";

    @Expose
    @SerializedName("is_treats_free_dish")
    int treatsFreeDish;

    @Expose
    @SerializedName("duration_id")
    int durationId;

    @Expose
    @SerializedName("is_plan")
    boolean plan;

    @Expose
    @SerializedName("remove_popup_title")
    String removePopupTitle = "";

    @Expose
    @SerializedName("remove_popup_text")
    String removePopupText = "";

    @Expose
    @SerializedName("item_auto_add_toast_message")
    String itemAutoAddToastMessage = "";

    @Expose
    @SerializedName("item_auto_already_added_toast_message")
    String itemAutoAlreadyAddedToastMessage = "";

    @Expose
    @SerializedName("plan_not_added_cart_bottom_text")
    String planNotAddedCartBottomText = "";

    /**
     * Empty rather than null when the "groups" key is missing.
     */
    @Expose
    @SerializedName("groups")
    ArrayList<ZMenuGroup.Container> groupContainers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getSubDesc() {
        return subDesc;
    }

    public double getPrice() {
        return price;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public String getPriceDisplayText() {
        return priceDisplayText;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTaxId() {
        return taxId;
    }

    public int isMrpItem() {
        return mrpItem;
    }

    public boolean isTaxInclusive() {
        return taxInclusive;
    }

    public String getTagIds() {
        return tagIds;
    }

    public ArrayList<String> getContents() {
        return contents;
    }

    public String getServes() {
        return serves;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlThumb() {
        return imageUrlThumb;
    }

    public String getItemTagImageUrl() {
        return itemTagImageUrl;
    }

    public int getParentMenuId() {
        return parentMenuId;
    }

    public boolean isAlwaysShowOnCheckout() {
        return alwaysShowOnCheckout;
    }

    public boolean isBogoActive() {
        return bogoActive;
    }

    public String getAddedBottomText() {
        return addedBottomText;
    }

    public String getNotAddedBottomText() {
        return notAddedBottomText;
    }

    public int getDurationId() {
        return durationId;
    }

    public boolean isPlan() {
        return plan;
    }

    public String getRemovePopupTitle() {
        return removePopupTitle;
    }

    public String getRemovePopupText() {
        return removePopupText;
    }

    public String getItemAutoAddToastMessage() {
        return itemAutoAddToastMessage;
    }

    public String getItemAutoAlreadyAddedToastMessage() {
        return itemAutoAlreadyAddedToastMessage;
    }

    public String getPlanNotAddedCartBottomText() {
        return planNotAddedCartBottomText;
    }

    public ArrayList<ZMenuGroup.Container> getGroupContainers() {
        return groupContainers;
    }

    /** Unwrapped from the group containers after parsing. */
    ArrayList<ZMenuGroup> groups = new ArrayList<>();

    /** The price of the item with its selected variants; starts at the item's own price. */
    double totalPrice;

    /**
     * Local state with no JSON key. Both the copy constructor and clone carry it over.
     */
    boolean isSelected;

    /**
     * The copy constructor does not copy this flag, so a copy starts at false. clone keeps the
     * original's value.
     */
    boolean isBogoBannerShown;

    /**
     * Declared explicitly because the copy constructor would otherwise remove the implicit no-arg
     * constructor. Container's default item needs it, and Gson uses it, which applies the field
     * initializers.
     */
    public ZMenuItem() {
    }

    /**
     * A copy of menuItem with the given quantity. With copyGroups the groups are copied too, so
     * selections made on the copy leave the original untouched; the total price starts again at the
     * item's own price.
     */
    public ZMenuItem(ZMenuItem menuItem, int quantity, boolean copyGroups) {
        // These are plain assignments, so reference fields such as contents and groupContainers
        // point to the same lists as the source item.
        this.id = menuItem.id;
        this.name = menuItem.name;
        this.desc = menuItem.desc;
        this.subDesc = menuItem.subDesc;
        this.price = menuItem.price;
        this.minPrice = menuItem.minPrice;
        this.maxPrice = menuItem.maxPrice;
        this.priceDisplayText = menuItem.priceDisplayText;
        this.currency = menuItem.currency;
        this.currencySuffix = menuItem.currencySuffix;
        // Taken from the parameter, not from the source item.
        this.quantity = quantity;
        this.taxId = menuItem.taxId;
        this.mrpItem = menuItem.mrpItem;
        this.taxInclusive = menuItem.taxInclusive;
        this.tagIds = menuItem.tagIds;
        this.contents = menuItem.contents;
        this.serves = menuItem.serves;
        this.imageUrl = menuItem.imageUrl;
        this.imageUrlThumb = menuItem.imageUrlThumb;
        this.itemTagImageUrl = menuItem.itemTagImageUrl;
        this.parentMenuId = menuItem.parentMenuId;
        this.alwaysShowOnCheckout = menuItem.alwaysShowOnCheckout;
        this.isDefault = menuItem.isDefault;
        this.isVisible = menuItem.isVisible;
        this.bogoActive = menuItem.bogoActive;
        this.addedBottomText = menuItem.addedBottomText;
        this.notAddedBottomText = menuItem.notAddedBottomText;
        this.treatsFreeDish = menuItem.treatsFreeDish;
        this.durationId = menuItem.durationId;
        this.plan = menuItem.plan;
        this.removePopupTitle = menuItem.removePopupTitle;
        this.removePopupText = menuItem.removePopupText;
        this.itemAutoAddToastMessage = menuItem.itemAutoAddToastMessage;
        this.itemAutoAlreadyAddedToastMessage = menuItem.itemAutoAlreadyAddedToastMessage;
        this.planNotAddedCartBottomText = menuItem.planNotAddedCartBottomText;
        this.groupContainers = menuItem.groupContainers;
        // When copyGroups is false, both items hold the same groups list, so a selection made
        // through either one shows in both.
        this.groups = copyGroups ? ZUtil.deepCopy(menuItem.getGroups()) : menuItem.groups;
        // This uses the source's price, not its totalPrice. For example, a source with price 250
        // and totalPrice 320 gives a copy with totalPrice 250.
        this.totalPrice = menuItem.price;
        this.isSelected = menuItem.isSelected;
    }

    public ArrayList<ZMenuGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<ZMenuGroup> groups) {
        this.groups = groups;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The three int flags here convert to boolean only on exactly 1. A missing key leaves 0, which
     * gives false.
     */
    public boolean isDefault() {
        return isDefault == 1;
    }

    public boolean getIsVisible() {
        return isVisible == 1;
    }

    public boolean isTreatsFreeDish() {
        return treatsFreeDish == 1;
    }

    public boolean isBogoBannerShown() {
        return isBogoBannerShown;
    }

    public void setIsBogoBannerShown(boolean isBogoBannerShown) {
        this.isBogoBannerShown = isBogoBannerShown;
    }

    /** True when an item with this item's id is in the list. */
    public boolean isPresentInThisMenu(ArrayList<ZMenuItem> menuItems) {
        // A null list returns false, and null entries are skipped.
        if (menuItems != null) {
            for (ZMenuItem menuItem : menuItems) {
                // Only ids are compared. A different ZMenuItem object with the same id, for
                // example one made by the copy constructor, counts as present.
                if (menuItem != null && menuItem.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Field-by-field copy; the groups are copied too, as OrderItem.clone does. */
    @Override
    public Object clone() {
        Object result;
        try {
            // super.clone shares contents and groupContainers with the original, and copies
            // totalPrice, isSelected and isBogoBannerShown by value.
            ZMenuItem copy = (ZMenuItem) super.clone();
            copy.setGroups(ZUtil.deepCopy(copy.getGroups()));
            result = copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            result = new Object();
        }
        return result;
    }

    /**
     * Wraps one item under the "item" key. Its menuItem starts as a new ZMenuItem, so getMenuItem
     * is non-null when the key is missing.
     */
    public static class Container implements Serializable, Cloneable {
        @Expose
        @SerializedName("item")
        ZMenuItem menuItem = new ZMenuItem();

        public ZMenuItem getMenuItem() {
            return menuItem;
        }

        public void setMenuItem(ZMenuItem menuItem) {
            this.menuItem = menuItem;
        }

        @Override
        public Object clone() {
            Object container;
            try {
                // Object.clone copies the reference, so the copied container holds the same
                // ZMenuItem as the original. Changes to the item show through both containers.
                container = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                container = new Object();
            }
            return container;
        }
    }
}
