/*
 * A single, eagerly created dispatcher passes each event it receives to every listener in its
 * inherited ListenerRegistry, in the order getListeners returns them. EventLogger.logEvent calls
 * it last for every non-null event.
 */
package com.application.zomato.exact.userLocationTracking.events;

import com.application.zomato.exact.userLocationTracking.events.types.Event;
import com.application.zomato.exact.userLocationTracking.structure.ListenerRegistry;

public class EventDispatcher extends ListenerRegistry<EventListener> implements EventListener {
    private static EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    private EventDispatcher() { }

    @Override
    public <T extends Event> void onEvent(T event) {
        for(EventListener listener : getListeners()) {
            listener.onEvent(event);
        }
    }
}
