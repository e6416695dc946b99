/*
 * Declares the calls a web bridge offers: running script, posting messages, and exposing a
 * Context.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;

public interface JsBridge {

    void evaluateJs(String jsonStr);

    void postMessage(Object object);

    void postMessage(String str);

    Context getContext();

}
