/*
 * Callbacks for a card being selected, added or removed.
 */
package com.zomato.ui.android.aerobar;

public interface AeroCardListener {
    void onCardSelected(AeroCard card);
    void onCardAdded(AeroCard card);
    void onCardRemoved(AeroCard card);
}
