/*
 * Forwards each security event name to every listener in the given hub's list, in list order.
 */
package com.dallevex.events;

public final class EventDispatcher implements com.dallevex.security.SecurityListener {

    public final EventHub hub;

    public EventDispatcher(EventHub hub) {
        this.hub = hub;
    }

    @Override
    public final void onEvent(String eventName) {
        for (EventListener listener : hub.listeners) {
            listener.onEvent(eventName);
        }
    }
}
