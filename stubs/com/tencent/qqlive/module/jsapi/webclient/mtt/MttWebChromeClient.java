/*
 * Stand-in for the X5 chrome client of Tencent's qqlive jsapi module (not served by any registry):
 * the X5 counterpart of webclient.sys.InjectedChromeClient. CustomWebView sets jsBridge and context,
 * then calls beforeAttachBridge (the page gets the QQLiveJavaInterface object) and afterAttachBridge
 * (the invoker is built). On each page load the bridge script is injected once loading passes 25%.
 */
package com.tencent.qqlive.module.jsapi.webclient.mtt;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.qqlive.module.jsapi.api.JsApi;
import com.tencent.qqlive.module.jsapi.api.JsInvoker;
import com.tencent.qqlive.module.jsapi.api.JsScripts;
import com.tencent.qqlive.module.jsapi.export.JsExportConfig;
import com.tencent.qqlive.module.jsapi.export.JsLogger;
import com.tencent.qqlive.module.jsapi.export.JsReporter;
import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webview.JsBridge;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MttWebChromeClient extends WebChromeClient {
    public static final String INTERFACE_NAME = "TenvideoJSBridge";

    public JsBridge jsBridge;
    public Context context;
    public JsApi jsApi;
    public boolean jsInterfaceAdded;
    public JsInvoker invoker;
    public String injectedUrl;

    public MttWebChromeClient(Context context, JsApi jsApi) {
        this.context = context;
        this.jsApi = jsApi;
    }

    public void setJsApi(JsApi jsApi) {
        this.jsApi = jsApi;
        if (jsApi != null && jsBridge != null) {
            jsApi.attachBridge(jsBridge);
        }
        buildInvoker();
    }

    public void beforeAttachBridge() {
        if (jsBridge != null && !jsInterfaceAdded && JsApiUtils.isJsInterfaceSupported()) {
            jsBridge.postMessage(new JavaInterface());
            jsInterfaceAdded = true;
        }
    }

    public void afterAttachBridge() {
        buildInvoker();
    }

    private void buildInvoker() {
        invoker = context != null && jsApi != null ? new JsInvoker(context, INTERFACE_NAME, jsApi) : null;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        String url = view.getUrl();
        JsExportConfig.threadUrl = url;
        if (progress <= 25) {
            injectedUrl = null;
        } else if (invoker != null && (injectedUrl == null || !injectedUrl.equals(url))) {
            injectedUrl = url;
            view.evaluateJavascript(invoker.bridgeScript, null);
            view.evaluateJavascript(JsScripts.buildScript(view.getContext()), null);
            JsReporter.reportProgress(progress);
        }
        super.onProgressChanged(view, progress);
    }

    public final class JavaInterface {
        @JavascriptInterface
        public String invoke(String request) {
            JsLogger.log("X5 JavaScriptInterface invoke: " + request);
            JsInvoker current = invoker;
            if (current == null) {
                JsReporter.reportFail("X5 JavaScriptInterface invoke", "no invoker", request);
                return "";
            }
            return current.invoke(jsBridge, request);
        }
    }
}
