/*
 * Callback contract through which an ad list reports a tapped ad together with its list position.
 */
package com.application.zomato.main.ads;

import com.application.zomato.model.AdItem;

public interface AdClickHandler {
    void onAdClicked(AdItem adItem, int position);
}
