/*
 * Holds everything the menu response gives for one restaurant, as Gson reads it. That covers
 * currency, minimum-order and delivery-charge settings, delivery and pickup modes, taxes, charges,
 * cart categories, the user and address, subzones, preorder slots, age limit and item filters.
 * Menus arrive wrapped in ZMenu.Container entries. A separate unannotated menus list holds the
 * unwrapped ZMenu objects and is set through setMenus. The fields that can be changed after
 * parsing are the three minimum-order settings and menus. clone replaces only menus, so a copy can
 * be filtered while the rest stays shared with the original.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.data.models.DeliverySubzone;
import java.io.Serializable;
import java.util.ArrayList;

public class ZMenuInfo implements Serializable, Cloneable {
    /**
     * Starts as a new Restaurant, so getRestaurant is non-null when the key is missing.
     */
    @Expose
    @SerializedName("restaurant")
    Restaurant restaurant = new Restaurant();

    @Expose
    @SerializedName("menus")
    ArrayList<ZMenu.Container> menuContainers = new ArrayList<>();

    @Expose
    @SerializedName("city_id")
    int cityId;

    /**
     * The empty-string default keeps getCurrency non-null when the key is absent. currencySuffix
     * is false by default.
     */
    @Expose
    @SerializedName("currency")
    String currency = "";

    @Expose
    @SerializedName("currency_suffix")
    boolean currencySuffix;

    /**
     * These three values have setters, so code can change them after parsing, while the
     * delivery-amount fields below are read-only.
     */
    @Expose
    @SerializedName("min_order")
    double minOrder;

    @Expose
    @SerializedName("accept_below_min_order")
    boolean acceptBelowMinOrder;

    @Expose
    @SerializedName("extra_charge_min_order")
    double extraChargeMinOrder;

    @Expose
    @SerializedName("min_delivery_amount")
    double minDeliveryAmount;

    @Expose
    @SerializedName("extra_delivery_charge_amount")
    double extraDeliveryChargeAmount;

    @Expose
    @SerializedName("always_apply_delivery_charges")
    boolean alwaysApplyDeliveryCharges;

    /**
     * Both mode fields are ints, and the boolean accessors compare them to 1. This one defaults to
     * 1, so delivery counts as available when the key is absent.
     */
    @Expose
    @SerializedName("has_delivery_mode")
    int hasDeliveryMode = 1;

    /**
     * This one defaults to 0, so pickup is off unless the response sends 1.
     */
    @Expose
    @SerializedName("has_pickup_mode")
    int hasPickupMode;

    @Expose
    @SerializedName("has_online_payment")
    boolean hasOnlinePayment;

    @Expose
    @SerializedName("preferred_mode")
    String preferredMode = "";

    @Expose
    @SerializedName("ivr_verification_flag")
    boolean ivrVerificationFlag;

    @Expose
    @SerializedName("is_restaurant_treats_member")
    boolean restaurantTreatsMember;

    @Expose
    @SerializedName("is_treats_user_subscribed")
    boolean treatsUserSubscribed;

    /**
     * An empty array rather than null when the key is missing.
     */
    @Expose
    @SerializedName("item_tags")
    int[] itemTags = new int[0];

    @Expose
    @SerializedName("show_items_filter")
    boolean showItemsFilter;

    @Expose
    @SerializedName("items_filter_applied")
    boolean itemsFilterApplied;

    @Expose
    @SerializedName("items_filter_display_string")
    String itemsFilterDisplayString;

    @Expose
    @SerializedName("items_filter_display_string_text_color")
    String itemsFilterDisplayStringTextColor;

    @Expose
    @SerializedName("no_items_filter_display_string")
    String noItemsFilterDisplayString;

    @Expose
    @SerializedName("tax_display_string")
    String taxDisplayString;

    @Expose
    @SerializedName("taxes")
    ArrayList<ZMenuTax> taxes = new ArrayList<>();

    @Expose
    @SerializedName("charges")
    ArrayList<ZMenuCharge> charges = new ArrayList<>();

    @Expose
    @SerializedName("cart_categories")
    ArrayList<CartCategory> cartCategories = new ArrayList<>();

    /**
     * These object fields have no initializer, so their getters return null when the response
     * omits the key.
     */
    @Expose
    @SerializedName("user")
    User user;

    @Expose
    @SerializedName("user_selected_address")
    UserAddress userSelectedAddress;

    @Expose
    @SerializedName("user_delivery_subzone")
    DeliverySubzone userDeliverySubzone;

    @Expose
    @SerializedName("delivery_subzones")
    ArrayList<DeliverySubzone> deliverySubzones = new ArrayList<>();

    @Expose
    @SerializedName("preorder_info")
    PreOrderInfo preOrderInfo;

    @Expose
    @SerializedName("age_limit")
    AgeLimitData ageLimitData;

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public ArrayList<ZMenu.Container> getMenuContainers() {
        return menuContainers;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCurrencySuffix() {
        return currencySuffix;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(double minOrder) {
        this.minOrder = minOrder;
    }

    public boolean isAcceptBelowMinOrder() {
        return acceptBelowMinOrder;
    }

    public void setAcceptBelowMinOrder(boolean acceptBelowMinOrder) {
        this.acceptBelowMinOrder = acceptBelowMinOrder;
    }

    public double getExtraChargeMinOrder() {
        return extraChargeMinOrder;
    }

    public void setExtraChargeMinOrder(double extraChargeMinOrder) {
        this.extraChargeMinOrder = extraChargeMinOrder;
    }

    public double getMinDeliveryAmount() {
        return minDeliveryAmount;
    }

    public double getExtraDeliveryChargeAmount() {
        return extraDeliveryChargeAmount;
    }

    public boolean isAlwaysApplyDeliveryCharges() {
        return alwaysApplyDeliveryCharges;
    }

    public String getPreferredMode() {
        return preferredMode;
    }

    public boolean isIvrVerificationFlag() {
        return ivrVerificationFlag;
    }

    public boolean isRestaurantTreatsMember() {
        return restaurantTreatsMember;
    }

    public boolean isTreatsUserSubscribed() {
        return treatsUserSubscribed;
    }

    public int[] getItemTags() {
        return itemTags;
    }

    public boolean isShowItemsFilter() {
        return showItemsFilter;
    }

    public boolean isItemsFilterApplied() {
        return itemsFilterApplied;
    }

    public String getItemsFilterDisplayString() {
        return itemsFilterDisplayString;
    }

    public String getItemsFilterDisplayStringTextColor() {
        return itemsFilterDisplayStringTextColor;
    }

    public String getNoItemsFilterDisplayString() {
        return noItemsFilterDisplayString;
    }

    public String getTaxDisplayString() {
        return taxDisplayString;
    }

    public ArrayList<ZMenuTax> getTaxes() {
        return taxes;
    }

    public ArrayList<ZMenuCharge> getCharges() {
        return charges;
    }

    public ArrayList<CartCategory> getCartCategories() {
        return cartCategories;
    }

    public User getUser() {
        return user;
    }

    public UserAddress getUserSelectedAddress() {
        return userSelectedAddress;
    }

    public DeliverySubzone getUserDeliverySubzone() {
        return userDeliverySubzone;
    }

    public ArrayList<DeliverySubzone> getDeliverySubzones() {
        return deliverySubzones;
    }

    public PreOrderInfo getPreOrderInfo() {
        return preOrderInfo;
    }

    public AgeLimitData getAgeLimitData() {
        return ageLimitData;
    }

    /** Unwrapped from the menu containers after parsing. */
    ArrayList<ZMenu> menus = new ArrayList<>();

    public ArrayList<ZMenu> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<ZMenu> menus) {
        this.menus = menus;
    }

    /**
     * Only the exact value 1 gives true. A missing key gives 1 from the initializer and so true,
     * while a sent 0 or 2 gives false.
     */
    public boolean hasDeliveryMode() {
        return hasDeliveryMode == 1;
    }

    /**
     * True only for 1. A missing key leaves 0, which gives false.
     */
    public boolean hasPickupMode() {
        return hasPickupMode == 1;
    }

    public boolean hasOnlinePayment() {
        return hasOnlinePayment;
    }

    /** Copies the menus deeply, so a filtered or edited copy leaves this menu untouched. */
    @Override
    public Object clone() {
        Object clone;
        try {
            // super.clone copies references, so restaurant, menuContainers, taxes, charges,
            // cartCategories, user and the other objects are shared with the original. Only menus
            // is replaced on the next line.
            ZMenuInfo zMenuInfo = (ZMenuInfo) super.clone();
            zMenuInfo.setMenus(ZUtil.deepCopy(zMenuInfo.getMenus()));
            clone = zMenuInfo;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new Object();
        }
        return clone;
    }

    /**
     * Wraps the "slots" list, which is empty rather than null when the key is absent. Its setter
     * lets the slots be replaced after parsing.
     */
    public static class PreOrderInfo implements Serializable {
        @Expose
        @SerializedName("slots")
        ArrayList<PreOrderSlot> preOrderSlots = new ArrayList<>();

        public ArrayList<PreOrderSlot> getPreOrderSlots() {
            return preOrderSlots;
        }

        public void setPreOrderSlots(ArrayList<PreOrderSlot> preOrderSlots) {
            this.preOrderSlots = preOrderSlots;
        }
    }

    /**
     * minimumAge is 0 when the key is absent, and the enclosing field is null when "age_limit"
     * itself is absent.
     */
    public static class AgeLimitData implements Serializable {
        @Expose
        @SerializedName("minimum_age")
        int minimumAge;

        public int getMinimumAge() {
            return minimumAge;
        }
    }

    // ---------------------------------------------------------------- shown on the restaurant page

    @Expose
    @SerializedName("prev_orders_rating")
    ArrayList<PrevOrderRating> prevOrdersRating;

    @Expose
    @SerializedName("o2_payment_options_display")
    String o2PaymentOptionsDisplay;

    /**
     * This is null when the key is missing. The message inside is null when the object has no
     * "message" key.
     */
    @Expose
    @SerializedName("extra_delivery_charge_below_min")
    ChargeMessage extraDeliveryChargeBelowMin;

    /** The ratings the user gave their last orders here, latest first. */
    public ArrayList<PrevOrderRating> getPrevOrdersRating() {
        // This list has no initializer, unlike the other lists in this class, so it is null when
        // the response has no "prev_orders_rating" key.
        return prevOrdersRating;
    }

    /** The payment options, comma separated ("Cash, Card"). */
    public String getO2PaymentOptionsDisplay() {
        return o2PaymentOptionsDisplay;
    }

    /** The server's wording of the charge for orders below the minimum, when it has one. */
    public ChargeMessage getExtraDeliveryChargeBelowMin() {
        return extraDeliveryChargeBelowMin;
    }

    /**
     * A single entry of the previous ratings list. The rating comes as a string.
     */
    public static class PrevOrderRating implements Serializable {
        @Expose
        @SerializedName("last_rating")
        String lastRating;

        public String getLastRating() {
            return lastRating;
        }
    }

    /**
     * Holds only the message text.
     */
    public static class ChargeMessage implements Serializable {
        @Expose
        @SerializedName("message")
        String message;

        public String getMessage() {
            return message;
        }
    }
}
