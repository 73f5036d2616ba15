/*
 * Receives the Red banner bitmap, or null if loading it failed.
 */
package com.application.zomato.red.support;

import android.graphics.Bitmap;

public interface BannerCallback {
    public void onBannerLoaded(Bitmap bitmap);
}
