/*
 * Callback for rows that are clicked as a whole, receiving the IntSetting bound to the row.
 */
package com.application.zomato.settings.generic.listeners;

import com.application.zomato.settings.generic.model.IntSetting;

/**
 * Listener for clickable items
 */

public interface ItemClickListener extends BaseListener {

    void onItemClick(IntSetting item);

}
