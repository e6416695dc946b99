/*
 * Stand-in for the X5/TBS web view's WebViewClient (Tencent TBS SDK, not served by any registry).
 * WebView forwards the platform client's page events to it.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
