/*
 * Exposes a shared integer default of zero, set in the static initializer.
 */
package com.renrinex.android.asdk.core.utils;

public final class Constants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new ThreadLocal<>();
    }
}
