/*
 * Stand-in for the listener type of the device-id module's security core (com.dallevex.security has
 * no file in the project, and no registry serves the module): receives the events the native
 * collector announces, such as a new safe device id.
 */
package com.dallevex.security;

public interface SecurityListener {
    void onEvent(String event);
}
