/*
 * Stand-in for the report hook of Tencent's qqlive jsapi module (not served by any registry): the
 * outcome of each page call and the injection progress go to the Android log.
 */
package com.tencent.qqlive.module.jsapi.export;

import android.util.Log;

public final class JsReporter {
    private static final String TAG = "JsReporter";

    private JsReporter() {
    }

    public static void reportSuccess(String scene, String result, String request) {
        Log.d(TAG, scene + " success, request=" + request + ", result=" + result + ", url=" + JsExportConfig.threadUrl);
    }

    public static void reportFail(String scene, String reason, String request) {
        Log.w(TAG, scene + " fail, request=" + request + ", reason=" + reason + ", url=" + JsExportConfig.threadUrl);
    }

    public static void reportProgress(int progress) {
        Log.d(TAG, "bridge injected at progress " + progress + ", url=" + JsExportConfig.threadUrl);
    }
}
