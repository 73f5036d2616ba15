package com.zomato.ui.android.aerobar;

import java.util.ArrayList;

/**
 * Operations the AeroBar manager needs from its host.
 */
public interface AeroBarHost {
    /**
     * Set the listener that receives the host's list of cards
     */
    void setListListener(AeroBarHelper.AeroBarListListener listener);

    /**
     * Set a callback listener to get notified when a card that is part of the host is updated
     */
    void setItemListener(AeroBarHelper.AeroBarItemListener listener);

    /**
     * Set the selection for this host
     */
    void setSelection(ArrayList<String> cardKeys);

    /**
     * Refreshes the AeroBar host.
     */
    void refresh();
}
