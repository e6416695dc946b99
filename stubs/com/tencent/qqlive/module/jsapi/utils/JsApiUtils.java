/*
 * Stand-in for the helpers of Tencent's qqlive jsapi module (not served by any registry): platform
 * checks for script evaluation and JavaScript interfaces, and the default bridge configuration.
 */
package com.tencent.qqlive.module.jsapi.utils;

import android.os.Build;

import com.tencent.qqlive.module.jsapi.api.BridgeConfig;

public final class JsApiUtils {
    public static final BridgeConfig defaultConfig = new BridgeConfig();

    private JsApiUtils() {
    }

    /** WebView.evaluateJavascript exists from API 19. */
    public static boolean canEvaluateJs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** From API 17 only @JavascriptInterface methods are exposed, which makes interfaces safe to add. */
    public static boolean isJsInterfaceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
