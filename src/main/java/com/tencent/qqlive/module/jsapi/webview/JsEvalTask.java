/*
 * Runnable that evaluates one script on its owner's CustomWebView with no result callbacks, so
 * WebViewFeatureImpl can post evaluation onto a message queue.
 */
package com.tencent.qqlive.module.jsapi.webview;

public final class JsEvalTask implements Runnable {

    public final WebViewFeatureImpl owner;
    public final String script;

    public JsEvalTask(WebViewFeatureImpl owner, String script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public final void run() {
        owner.webView.evaluateJs(script, null, null);
    }
}
