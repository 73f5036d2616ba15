/*
 * A single callback that receives any Event subtype, as EventDispatcher forwards them.
 */
package com.application.zomato.exact.userLocationTracking.events;

import com.application.zomato.exact.userLocationTracking.events.types.Event;

public interface EventListener {
    <T extends Event> void onEvent(T event);
}
