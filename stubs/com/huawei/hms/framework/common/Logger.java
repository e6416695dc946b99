/*
 * Stand-in for HMS's framework logger (Huawei HMS framework, not served by any registry): writes to
 * the Android log.
 */
package com.huawei.hms.framework.common;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
