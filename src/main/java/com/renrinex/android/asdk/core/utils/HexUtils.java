/*
 * Holds a lowercase hex digit table, where index n gives the digit for value n, and a shared
 * MessageDigest field.
 */
package com.renrinex.android.asdk.core.utils;

import java.security.MessageDigest;

public final class HexUtils {
    public static MessageDigest digest;
    public final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();
}
