/*
 * Callback contract through which a listener is told a SpotlightAd was selected, added, removed or
 * updated.
 */
package com.application.zomato.search2;

import com.application.zomato.model.spotlight.SpotlightAd;

public interface CardActionListener {

    void onItemSelected(SpotlightAd spotlightAd);
    void onItemAdded(SpotlightAd spotlightAd);
    void onItemRemoved(SpotlightAd spotlightAd);
    void onItemUpdated(SpotlightAd spotlightAd);
}
