/*
 * Stand-in for the extra-script builder of Tencent's qqlive jsapi module (not served by any
 * registry). The page-side bridge object comes from JsInvoker.bridgeScript; this project adds no
 * further scripts, so the script built here is empty.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.content.Context;

public final class JsScripts {
    private JsScripts() {
    }

    public static String buildScript(Context context) {
        return "";
    }
}
