package com.application.zomato.exact.userLocationTracking.events.types;

/**
 * An event that can be shown to the analytics tracker. Only events whose isUiEvent returns true
 * are reported there, with these fields.
 */
public interface UiEvent {
    boolean isUiEvent();

    String getTitle();
    String getCategory();
    String getSubtitle();

    String getExtra1();
    String getExtra2();
    String getExtra3();
    String getExtra4();
}
