package com.dallevex.security.hydeviceid;

public final class StringUtils {
    /**
     * A null argument is appended as "null".
     */
    public static String concat(String a, String b) {
        return a + b;
    }
}
