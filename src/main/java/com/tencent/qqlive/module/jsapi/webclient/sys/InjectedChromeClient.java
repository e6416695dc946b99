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
    public JsBridge webSettings;

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String str, String str2, String str3, final JsPromptResult jsPromptResult) {
        JsLogger.log("JsPrompt Report" + str2);
        try {
            if (jsBridge != null) {
                final String jSONObject = jsBridge.invoke(webSettings, str2);
                JSONObject jSONObject2 = new JSONObject(jSONObject);
                if (jSONObject2.optInt("code") != 100) {
                    jsPromptResult.confirm(jSONObject);
                    reportResult(str2, jSONObject, jSONObject2, "JsPrompt Report");
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsPromptResult.confirm("");
            JsReporter.reportFail("JsPrompt Report", "onJsPrompt result fail :" + e.toString(), str2);
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            JsReporter.reportFail("JsPrompt Report", "onJsPrompt result fail :" + e2.toString(), str2);
        }
        jsPromptResult.confirm("");
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int i) {

        JsExportConfig.threadUrl = webView.getUrl();
        // Make sure the JavaScript interface is attached before injecting the bridge scripts
        addJsInterface();
        if (jsBridge != null) {
            if (i <= 25) {
                injected = false;
            } else {
                if (lastUrl == null || !lastUrl.equals(webView.getUrl())) {
                    injected = false;
                    lastUrl = webView.getUrl();
                    JsExportConfig.threadUrl = lastUrl;
                }
                if (!injected) {
                    if (JsApiUtils.canEvaluateJs()) {
                        webView.evaluateJavascript(jsBridge.bridgeScript, null);
                        webView.evaluateJavascript(JsScripts.buildScript(webView.getContext()), null);
                    } else {
                        webView.loadUrl(jsBridge.bridgeScript);
                        webView.loadUrl(JsScripts.buildScript(webView.getContext()));
                    }
                    injected = true;
                    Log.d("InjectedChromeClient", " inject js interface completely on progress " + i);
                    JsReporter.reportProgress(i);
                }
                if (i == 100) {
                    injected = false;
                }
            }
        }
        super.onProgressChanged(webView, i);
    }

    public boolean jsInterfaceAdded = false;
    public BridgeConfig bridgeConfig;
    public boolean jsInterfaceEnabled = true;
    public JsInvoker jsBridge;
    public String lastUrl;
    public Context context;
    public String interfaceName;
    public JsApi bridgeHost;
    public boolean injected;


    public InjectedChromeClient() {
    }

    public final void initJsBridge() {
        if (context != null && bridgeHost != null && !TextUtils.isEmpty(interfaceName) && bridgeConfig != null) {
            jsBridge = context != null && !TextUtils.isEmpty(interfaceName) && bridgeHost != null
                    ? new JsInvoker(context, interfaceName, bridgeHost) : null;
            JsScripts.buildScript(context);
        }
    }

    public final void addJsInterface() {
        if (!jsInterfaceEnabled) {
            return;
        }
        if (JsApiUtils.isJsInterfaceSupported() && !jsInterfaceAdded && webSettings != null) {
            webSettings.postMessage(new JsBridgeInterface());
            jsInterfaceAdded = true;
        }
    }

    public final void setJsBridge(JsApi jsApi) {
        if (jsApi != null && !TextUtils.isEmpty("TenvideoJSBridge")) {
            this.bridgeHost = jsApi;
            this.bridgeHost.setWebView(webSettings);
            this.interfaceName = "TenvideoJSBridge";
            initJsBridge();
        }
    }

    public InjectedChromeClient(Context context2, String str, JsApi jsApi, BridgeConfig bridgeConfig2) {
        this.context = context2;
        this.interfaceName = str;
        this.bridgeHost = jsApi;
        this.bridgeConfig = JsApiUtils.defaultConfig;
        initJsBridge();
    }

    public InjectedChromeClient(Context context2, JsApi jsApi) {
        this(context2, "ApJsBridge", jsApi, null);
    }

    public final class JsBridgeInterface {
        @JavascriptInterface
        public String invoke(String str) {
            JsLogger.log("JavaScriptInterface invoke: Report" + str);
            Log.d("InjectedChromeClient", "JavaScriptInterface invoke:" + str);
            if (jsBridge != null) {
                try {
                    int i = DEFAULT_VALUE;
                    final String invoke = jsBridge.invoke(webSettings, str);
                    JSONObject jSONObject = new JSONObject(invoke);
                    if (jSONObject.optInt("code") != 100) {
                        reportResult(str, invoke, jSONObject, "JavaScriptInterface invoke: Report");
                        return jSONObject.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JsReporter.reportFail("JavaScriptInterface invoke: Report", "JavaScriptInterface invoke result fail :" + e.toString(), str);
                }
            } else {
                JsReporter.reportFail("JavaScriptInterface invoke: Report", "jscalljava is null", str);
            }
            return "";
        }
    }

    public final void reportResult(String str, String str2, JSONObject jSONObject, String str3) {
        if (jSONObject.optInt("code") == 200 || jSONObject.optInt("code") == 204) {
            JsReporter.reportSuccess(str3, str2, str);
        } else {
            JsReporter.reportFail(str3, str2, str);
        }
    }

    public void attachWebView(JsBridge jsBridge) {
        if (jsBridge != null) {
            this.webSettings = jsBridge;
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
