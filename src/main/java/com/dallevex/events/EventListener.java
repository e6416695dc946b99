/*
 * Callback that receives an event name, as relayed by the dispatcher.
 */
package com.dallevex.events;

public interface EventListener {
    void onEvent(String eventName);
}
