/*
 * Stand-in for the logger hook of Tencent's qqlive jsapi module (not served by any registry):
 * writes to the Android log.
 */
package com.tencent.qqlive.module.jsapi.export;

import android.util.Log;

public final class JsLogger {
    private static final String TAG = "JsApi";

    private JsLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
