package com.application.zomato.ads.admob;

import com.application.zomato.ads.nativeads.NativeAdLoader;

/**
 * The native ad loader under the name the restaurant page uses (setupAdView, loadAd and
 * AdLoadListener are NativeAdLoader's).
 */
public class AdLoader extends NativeAdLoader {
}
