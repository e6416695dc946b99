/*
 * Creates a StringBuilder that already holds the given text, ready for chaining.
 */
package com.dallevex.security.unifyid.DeviceInfo;

public final class StringBuilderFactory {

    public static StringBuilder newBuilderWith(String strVal) {
        return new StringBuilder().append(strVal);
    }

}
