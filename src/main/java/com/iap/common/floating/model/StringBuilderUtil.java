/*
 * Starts a StringBuilder holding the given text, ready for more appends.
 */
package com.iap.common.floating.model;

public final class StringBuilderUtil {
    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }
}
