/*
 * The shared base for the event types. It stores name and data and maps them onto the UiEvent
 * fields: title from name, category from getEventType, subtitle from data, and all four extras
 * empty. Subclasses only supply getEventType; isUiEvent returns false here, so EventLogger skips
 * UI tracking unless a subclass overrides it.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public abstract class  BaseEvent implements Event, UiEvent {
    private String name, data;

    public BaseEvent(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public BaseEvent(String name) {
        // Name-only events get empty data rather than null, so getData returns "" for them.
        this(name, "");
    }

    @Override
    public String getData(){
        return data;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isUiEvent() {
        return false;
    }

    public boolean isSuccess() {
        return false;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getCategory() {
        return getEventType();
    }

    @Override
    public String getSubtitle() {
        return getData();
    }

    @Override
    public String getExtra1() {
        return "";
    }

    @Override
    public String getExtra2() {
        return "";
    }

    @Override
    public String getExtra3() {
        return "";
    }

    @Override
    public String getExtra4() {
        return "";
    }
}
