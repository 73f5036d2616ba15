/*
 * Declares the operations a cart screen calls back into: changing item quantities, updating or
 * hiding the delivery address block, keeping a selected-items collection for bogo dishes, showing,
 * hiding or removing the cart, and showing a removal dialog. It holds no state or code of its own,
 * so every behavior and any needed call order come from the implementing class.
 */
package com.library.zomato.ordering.order.menu.listeners;

import android.content.DialogInterface;

import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.viewholders.CartDeliveryDetailsViewHolder;
import com.zomato.ui.android.dialog.CustomDialog;

public interface CartFragmentCallbacks {

    boolean updateMenuItemQuantity(OrderItem orderItem, int newQuantity);

    void updateAddressInCart(CartDeliveryDetailsViewHolder cartDeliveryDetailsViewHolder);

    void verifyPhone();

    ZMenuInfo getDeliveryMenuInfo();

    void hideAddressContainerForPickupOrVendor(CartDeliveryDetailsViewHolder cartDeliveryDetailsViewHolder);

    void removeCartFragment();

    void updateCart();

    void sendO2NameChangedJumboEvent();

    void addToBogoSelectedItemsArray(OrderItem setOrderItem, boolean shouldRemake);

    void removeFromMBogoSelectedItems(final OrderItem orderItem);

    void sortBogoSelectedItemsArray();

    void assignBogoDishesOutOfSelectedBogoItems();

    void proceedButtonClicked();

    void updateOrderItemTotalPriceInCartCategories();

    void hideBogoBannerUnderOrderItems();

    void remakeMOrderUsingBogoSelectedItemsArray();

    void hideCart();

    void selectAddressInFlow();

    void showCart();

    String getType();

    /**
     * Takes both a click listener and a cancel listener, so the implementer can report button and
     * cancel outcomes back to the caller; what the boolean result means is decided by the
     * implementer.
     */
    boolean showRemoveTreatsItemDialog(String message, String title, CustomDialog.DialogClickListener dialogClickListener, DialogInterface.OnCancelListener onCancelListener, int revampedLayoutId, String analyticsParent);
}
