/*
 * Reports page load failures of an IapWebView to its loadListener. Only main-frame failures count,
 * so a broken image, script or stylesheet does not trigger the page-level error callback; the
 * listener is read at the time of each error.
 */
package com.iap.common.web;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ErrorViewClient extends WebViewClient {

    public final IapWebView webView;

    public ErrorViewClient(IapWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.d("TAG = ", "onReceivedError");
        if (webView.loadListener != null && request.isForMainFrame()) {
            webView.loadListener.onError();
        }
    }
}
