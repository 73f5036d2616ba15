package com.application.zomato.ads.client;

import com.application.zomato.model.spotlight.SpotlightAd;

/**
 * What a screen showing spotlight ads does when one is tapped (AdsController has already
 * recorded the click).
 */
public interface AdsListener {

    void onSpotlightAdClicked(SpotlightAd ad, int position);
}
