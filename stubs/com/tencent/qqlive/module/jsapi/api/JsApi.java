/*
 * Stand-in for the JS-API base class of Tencent's qqlive jsapi module (the module's api package is
 * not in this project and not served by any registry). A subclass's public methods are what a page
 * can call through JsInvoker; the bridge it is attached to carries messages back to the page.
 */
package com.tencent.qqlive.module.jsapi.api;

import com.tencent.qqlive.module.jsapi.webview.JsBridge;

import java.lang.ref.WeakReference;

public abstract class JsApi {
    public WeakReference<JsBridge> webViewRef;

    public void setWebView(JsBridge bridge) {
        webViewRef = bridge == null ? null : new WeakReference<>(bridge);
    }

    public void attachBridge(JsBridge bridge) {
        setWebView(bridge);
    }
}
