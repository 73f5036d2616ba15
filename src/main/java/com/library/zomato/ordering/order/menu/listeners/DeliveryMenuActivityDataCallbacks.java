/*
 * Declares read access to the state a delivery menu screen shares with its parts: the menu, the
 * current and any available order, the selected address and delivery subzone, city, restaurant and
 * vendor ids, treats and reorder flags, and the chosen time slot. Three setters let callers write
 * back the city id and the time slot id and position, and three other void methods trigger
 * fragment removal and event logging. The interface only declares these; storage and any ordering
 * between setters and getters live in the implementer.
 */
package com.library.zomato.ordering.order.menu.listeners;

import com.library.zomato.ordering.data.CartCategory;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.zomato.data.models.DeliverySubzone;

import java.util.ArrayList;
import java.util.Date;

public interface DeliveryMenuActivityDataCallbacks {

    ZMenuInfo getMenu();

    Order getOrder();

    String getVendorAuthKey();

    boolean isPreAddress();

    int getDeliverySubzoneId();

    ZMenuItem getTreatsFreeDishItem();

    ArrayList<DeliverySubzone> getDeliverySubzones();

    ArrayList<ZMenu> getDeliveryMenus();

    int getCityId();

    UserAddress getUserSelectedAddress();

    int getPreOrderEventId();

    boolean isTreatsSubscriptionAddedToCart();

    boolean isTreatsApplicable();

    boolean isReordering();

    Order getAvailableOrder();

    boolean getIsDeliveringNow();

    String getMenuType();

    ArrayList<String> getExpressItems();

    boolean disableCookingInstructions();

    DeliverySubzone getDeliverySubzone();

    int getResId();

    ArrayList<CartCategory> getCartCartegories();

    boolean isCheckForSavedCart();

    void removeDeliveryInfoFragment();

    void logCleverTapEventInitiateCheckout();

    void logCleverTapEventViewInfo();

    int getSelectedTimeSlotPosition();

    int getSelectedTimeSlotId();

    String getPreferredMode();

    Date getBirthDate();

    void setCityId(int cityId);

    void setSelectedTimeSlotId(int timeSlotId);

    void setSelectedTimeSlotPosition(int selectedTimeSlotPosition);

    int getVendorId();
}
