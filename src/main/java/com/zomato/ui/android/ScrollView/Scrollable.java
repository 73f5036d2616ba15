package com.zomato.ui.android.ScrollView;

/**
 * A view that reports its scrolling.
 */
public interface Scrollable {

    void setOnScrollChangedCallback(OnScrollChangedCallback callback);
}
