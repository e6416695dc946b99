/*
 * Stand-in for the security core of the device-id module (com.dallevex.security has no file in the
 * project, and no registry serves the module): the one registry of SecurityListeners that
 * NativeBridge.dispatchEvent notifies.
 */
package com.dallevex.security;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SecurityCore {
    private static final SecurityCore INSTANCE = new SecurityCore();

    public final List<SecurityListener> listeners = new CopyOnWriteArrayList<>();

    private SecurityCore() {
    }

    public static SecurityCore getInstance() {
        return INSTANCE;
    }
}
