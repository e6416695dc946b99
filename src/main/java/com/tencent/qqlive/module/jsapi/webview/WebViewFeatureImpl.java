/*
 * Bridge that CustomWebView hands to its chrome clients for sending messages to the page.
 * evaluateJs wraps a script in a javascript: call to TenvideoJSBridge._handleMessageFromQQLive and
 * hands it to postMessage(String). That method evaluates it through a JsEvalTask, or loads it as a
 * URL when JsApiUtils.canEvaluateJs is false. postMessage(Object) instead registers a Java object
 * as QQLiveJavaInterface on whichever engine view is active.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webclient.mtt.MttWebChromeClient;
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient;

/**
 * Desc：H5与native通信接口实现类 <br>
 */
public final class WebViewFeatureImpl implements JsBridge {

    /**
     * Set through CustomWebView.setJSRunInvisible; when true and the client reports its JS
     * interface added, scripts go to the main-thread handler instead of the view's queue.
     */
    public boolean runInvisible;
    public final CustomWebView webView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewFeatureImpl(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public Context getContext() {
        return webView == null ? null : webView.getContext();
    }

    @Override
    public void postMessage(String message) {
        if (webView != null && !TextUtils.isEmpty(message)) {
            if (JsApiUtils.canEvaluateJs()) {
                JsEvalTask evalTask = new JsEvalTask(this, message);
                // View.post holds tasks until the view is attached, while the main-looper handler
                // runs them regardless, so scripts can run while the view is detached once the
                // interface is in place.
                if (runInvisible) {
                    boolean isJsAdded = false;
                    if (webView.coreType == 1) {
                        if (webView.mttChromeClient != null &&
                                webView.mttChromeClient instanceof MttWebChromeClient) {
                            isJsAdded = ((MttWebChromeClient) webView.mttChromeClient).jsInterfaceAdded;
                        }
                    } else if (webView.coreType == 0) {
                        if (webView.sysChromeClient != null &&
                                webView.sysChromeClient instanceof InjectedChromeClient) {
                            isJsAdded = ((InjectedChromeClient) webView.sysChromeClient).jsInterfaceAdded;
                        }
                    }
                    if (isJsAdded) {
                        mainHandler.post(evalTask);
                        return;
                    }
                }
                // Default path: queued on the view, so it runs on the UI thread once the view is
                // attached.
                webView.post(evalTask);
            } else {
                // Fallback when evaluation is unavailable: the javascript: string is loaded as a
                // URL.
                webView.loadUrl(message);
            }
        }
    }

    @Override
    public void postMessage(Object message) {
        if (webView  == null) {
            return;
        }
        View webChild = webView.getWebView();
        // The smtt type is checked first; any other child type gets no interface.
        if (webChild instanceof com.tencent.smtt.sdk.WebView) {
            ((com.tencent.smtt.sdk.WebView) webChild).addJavascriptInterface(message, "QQLiveJavaInterface");
        } else if (webChild instanceof android.webkit.WebView){
            ((android.webkit.WebView) webChild).addJavascriptInterface(message, "QQLiveJavaInterface");
        }
    }

    @Override
    public void evaluateJs(String script) {
        if (webView == null) {
            return;
        }
        // script goes in as-is, so it must already be a valid JS expression; for example {"a":1}
        // yields javascript:TenvideoJSBridge._handleMessageFromQQLive({"a":1}).
        String message = "javascript:TenvideoJSBridge._handleMessageFromQQLive(" + script + ")";
        Log.d("WebViewFeatureImpl", message);
        // Exceptions from posting are logged rather than passed to the caller.
        try {
            postMessage(message);
        } catch (Exception e) {
            Log.e("WebViewFeatureImpl", Log.getStackTraceString(e));
        }
    }
}
