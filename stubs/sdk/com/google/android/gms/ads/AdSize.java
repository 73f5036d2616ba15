// Stand-in for the ad service's ad size (com.google.android.gms.ads.AdSize): width and height in dp,
// FULL_WIDTH for the width of the screen.
package com.google.android.gms.ads;

public final class AdSize {

    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
