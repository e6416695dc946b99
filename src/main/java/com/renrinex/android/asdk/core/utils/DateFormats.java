/*
 * Gives each thread its own millisecond-precision SimpleDateFormat, since one instance keeps
 * mutable state while formatting or parsing.
 */
package com.renrinex.android.asdk.core.utils;

import java.text.SimpleDateFormat;

public final class DateFormats {
    public static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
    };
}
