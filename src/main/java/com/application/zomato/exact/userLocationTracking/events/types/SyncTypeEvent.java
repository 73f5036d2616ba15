/*
 * A name-only event reporting type "SyncTypeEvent"; ConfigSyncManager logs its sync milestones
 * with it.
 */
package com.application.zomato.exact.userLocationTracking.events.types;

public class SyncTypeEvent extends BaseEvent {
    public SyncTypeEvent(String name) {
        super(name);
    }

    @Override
    public String getEventType() {
        return "SyncTypeEvent";
    }
}
