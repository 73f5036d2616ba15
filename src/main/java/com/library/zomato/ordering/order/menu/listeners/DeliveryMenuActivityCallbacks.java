/*
 * Declares the operations a delivery menu calls on its hosting screen: adding, removing and
 * changing the quantity of items in the order, updating the cart and its item count, and deciding
 * on the bogo banner and the treats removal dialog. Only signatures are declared, so results such
 * as the boolean from saveItemInOrder depend wholly on the implementer.
 */
package com.library.zomato.ordering.order.menu.listeners;

import android.content.DialogInterface;

import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZMenuItem;
import com.zomato.ui.android.dialog.CustomDialog;

public interface DeliveryMenuActivityCallbacks {

    boolean saveItemInOrder(ZMenuItem item, boolean showAnimation);

    void removeItemFromOrder(ZMenuItem item, boolean isTreatsOrBogoDish);

    boolean updateMenuItemQuantity(OrderItem orderItem, int newQuantity);

    void removeDeliveryMenuFragment();

    void decreaseSavedItemQuantity(ZMenuItem item);

    void setQuantityOfSameItems(ZMenuItem menuItem);

    void setSearchCalled(boolean b);

    void updateCart();

    void itemsInCart(int quantity);

    boolean shouldBogoBannerBeShown();

    boolean showRemoveTreatsItemDialog(String message, String title, CustomDialog.DialogClickListener dialogClickListener, DialogInterface.OnCancelListener onCancelListener, int revampedLayoutId, String analyticsParent);
}
