/*
 * Connects a page in a web view to a native JsApi host through a JsInvoker. Page requests arrive
 * either through the prompt hook or through the JsBridgeInterface object handed to jsBridge. Both
 * paths pass the request text to jsInvoker.invoke and report the JSON result. While a page loads,
 * the bridge scripts are injected once per URL. The invoker exists only after initJsBridge finds
 * context, bridgeHost, a non-empty interfaceName and bridgeConfig all set, so the constructors,
 * setJsApi and attachWebView each end by calling it.
 */
package com.tencent.qqlive.module.jsapi.webclient.sys;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.qqlive.module.jsapi.api.BridgeConfig;
import com.tencent.qqlive.module.jsapi.api.JsApi;
import com.tencent.qqlive.module.jsapi.api.JsInvoker;
import com.tencent.qqlive.module.jsapi.api.JsScripts;
import com.tencent.qqlive.module.jsapi.export.JsExportConfig;
import com.tencent.qqlive.module.jsapi.export.JsLogger;
import com.tencent.qqlive.module.jsapi.export.JsReporter;
import com.tencent.qqlive.module.jsapi.utils.JsApiUtils;
import com.tencent.qqlive.module.jsapi.webview.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class InjectedChromeClient extends WebChromeClient {
    public static final int DEFAULT_VALUE = 0;
    public JsBridge jsBridge;

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
        JsLogger.log("JsPrompt Report" + message);
        try {
            if (jsInvoker != null) {
                final String result = jsInvoker.invoke(jsBridge, message);
                JSONObject resultJson = new JSONObject(result);
                // optInt gives 0 when "code" is missing, so such a result still counts as handled;
                // only code 100 falls through to an empty answer. For example, {"code":200} is
                // returned to the page and reported as success.
                if (resultJson.optInt("code") != 100) {
                    jsPromptResult.confirm(result);
                    reportResult(message, result, resultJson, "JsPrompt Report");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsPromptResult.confirm("");
            JsReporter.reportFail("JsPrompt Report", "onJsPrompt result fail :" + e.toString(), message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JsReporter.reportFail("JsPrompt Report", "onJsPrompt result fail :" + e.toString(), message);
        }
        jsPromptResult.confirm("");
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int newProgress) {

        JsExportConfig.threadUrl = webView.getUrl();
        // Make sure the JavaScript interface is attached before injecting the bridge scripts
        addJsInterface();
        if (jsInvoker != null) {
            // Progress up to 25 only clears the flag, so injection waits until the page is further
            // along.
            if (newProgress <= 25) {
                injected = false;
            } else {
                // A new URL forces re-injection even if this load already injected.
                if (lastUrl == null || !lastUrl.equals(webView.getUrl())) {
                    injected = false;
                    lastUrl = webView.getUrl();
                    JsExportConfig.threadUrl = lastUrl;
                }
                // For a load reporting 10, 40, 70 and 100 on one URL, scripts go in at 40 only,
                // and 100 clears the flag for the next load.
                if (!injected) {
                    // evaluateJavascript is used when supported; otherwise the same script strings
                    // are passed to loadUrl.
                    if (JsApiUtils.canEvaluateJs()) {
                        webView.evaluateJavascript(jsInvoker.bridgeScript, null);
                        webView.evaluateJavascript(JsScripts.buildScript(webView.getContext()), null);
                    } else {
                        webView.loadUrl(jsInvoker.bridgeScript);
                        webView.loadUrl(JsScripts.buildScript(webView.getContext()));
                    }
                    injected = true;
                    Log.d("InjectedChromeClient", " inject js interface completely on progress " + newProgress);
                    JsReporter.reportProgress(newProgress);
                }
                if (newProgress == 100) {
                    injected = false;
                }
            }
        }
        super.onProgressChanged(webView, newProgress);
    }

    public boolean jsInterfaceAdded = false;
    public BridgeConfig bridgeConfig;
    public boolean jsInterfaceEnabled = true;
    public JsInvoker jsInvoker;
    public String lastUrl;
    public Context context;
    public String interfaceName;
    public JsApi bridgeHost;
    public boolean injected;


    public InjectedChromeClient() {
    }

    /**
     * Does nothing unless all four fields are set. The no-argument constructor leaves bridgeConfig
     * null, so it has to be assigned before this can create the invoker.
     */
    public final void initJsBridge() {
        if (context != null && bridgeHost != null && !TextUtils.isEmpty(interfaceName) && bridgeConfig != null) {
            jsInvoker = context != null && !TextUtils.isEmpty(interfaceName) && bridgeHost != null
                    ? new JsInvoker(context, interfaceName, bridgeHost) : null;
            JsScripts.buildScript(context);
        }
    }

    /**
     * Adds the interface at most once per client, guarded by jsInterfaceAdded. It waits until
     * jsBridge is attached and platform support is reported.
     */
    public final void addJsInterface() {
        if (!jsInterfaceEnabled) {
            return;
        }
        if (JsApiUtils.isJsInterfaceSupported() && !jsInterfaceAdded && jsBridge != null) {
            jsBridge.postMessage(new JsBridgeInterface());
            jsInterfaceAdded = true;
        }
    }

    /**
     * Always uses the fixed name TenvideoJSBridge, replacing any name given to a constructor.
     */
    public final void setJsApi(JsApi jsApi) {
        if (jsApi != null && !TextUtils.isEmpty("TenvideoJSBridge")) {
            this.bridgeHost = jsApi;
            this.bridgeHost.setWebView(jsBridge);
            this.interfaceName = "TenvideoJSBridge";
            initJsBridge();
        }
    }

    /**
     * Stores JsApiUtils.defaultConfig as the bridge config, so initJsBridge can build the invoker
     * right away when the other arguments are set.
     */
    public InjectedChromeClient(Context context, String interfaceName, JsApi jsApi, BridgeConfig bridgeConfig) {
        this.context = context;
        this.interfaceName = interfaceName;
        this.bridgeHost = jsApi;
        this.bridgeConfig = JsApiUtils.defaultConfig;
        initJsBridge();
    }

    /**
     * Uses ApJsBridge as the interface name.
     */
    public InjectedChromeClient(Context context, JsApi jsApi) {
        this(context, "ApJsBridge", jsApi, null);
    }

    /**
     * Object exposed to page script. invoke returns the re-serialized JSON result, or an empty
     * string when the invoker is missing, throws, or answers code 100.
     */
    public final class JsBridgeInterface {
        @JavascriptInterface
        public String invoke(String request) {
            JsLogger.log("JavaScriptInterface invoke: Report" + request);
            Log.d("InjectedChromeClient", "JavaScriptInterface invoke:" + request);
            if (jsInvoker != null) {
                try {
                    final String result = jsInvoker.invoke(jsBridge, request);
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.optInt("code") != 100) {
                        reportResult(request, result, resultJson, "JavaScriptInterface invoke: Report");
                        return resultJson.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JsReporter.reportFail("JavaScriptInterface invoke: Report", "JavaScriptInterface invoke result fail :" + e.toString(), request);
                }
            } else {
                JsReporter.reportFail("JavaScriptInterface invoke: Report", "jscalljava is null", request);
            }
            return "";
        }
    }

    /**
     * Codes 200 and 204 count as success; any other code, including a missing one read as 0, is
     * reported as failure.
     */
    public final void reportResult(String request, String result, JSONObject resultJson, String scene) {
        if (resultJson.optInt("code") == 200 || resultJson.optInt("code") == 204) {
            JsReporter.reportSuccess(scene, result, request);
        } else {
            JsReporter.reportFail(scene, result, request);
        }
    }

    /**
     * The host is given jsBridge even when it is null, before initJsBridge rebuilds the invoker
     * with the context taken from the bridge.
     */
    public void attachWebView(JsBridge jsBridge) {
        if (jsBridge != null) {
            this.jsBridge = jsBridge;
            this.context = jsBridge.getContext();
            addJsInterface();
        }
        JsApi jsApi = this.bridgeHost;
        if (jsApi != null) {
            jsApi.setWebView(jsBridge);
        }
        initJsBridge();
    }
}
