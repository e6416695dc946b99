/*
 * Holds a shared, mutable listener list reached through the static instance field.
 */
package com.dallevex.events;

import java.util.ArrayList;

public final class EventHub {
    public static EventHub instance = new EventHub();
    public ArrayList<EventListener> listeners = new ArrayList<>();
}
