package com.library.zomato.ordering.listeners;

import com.library.zomato.ordering.data.UserAddress;
import com.zomato.data.models.DeliverySubzone;

/**
 * Told by OrderSDK when the user picks another delivery address or delivery area, so that every
 * open ordering screen follows the choice.
 */
public interface LocationChangedCallback {

    void addressChanged(UserAddress userAddress);

    void locationChanged(DeliverySubzone location);
}
