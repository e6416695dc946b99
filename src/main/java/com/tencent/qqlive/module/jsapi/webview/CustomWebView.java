/*
 * Wraps one of two web engines, the platform android.webkit view or the smtt SDK view, inside a
 * FrameLayout and forwards navigation, lifecycle, scrolling and query calls to whichever child
 * coreType selects. init chooses the engine at construction from a constructor argument, a layout
 * attribute or a default, and creates only the field for that engine as the single child filling
 * the frame. Every later method branches on coreType, and query methods fall back to null, 0 or
 * false when the child is missing. setJsApiInterface and the two setWebChromeClient overloads tie
 * a chrome client, a fresh WebViewFeatureImpl bridge and the JsApi together, so the bridge that
 * scripts talk to points back at this view.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.qqlive.module.jsapi.api.JsApi;
import com.tencent.qqlive.module.jsapi.export.JsExportConfig;
import com.tencent.qqlive.module.jsapi.webclient.mtt.MttWebChromeClient;
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient;
import com.tencent.qqlive.module.jsapi.websetting.SystemWebSettings;
import com.tencent.qqlive.module.jsapi.websetting.TbsWebSettings;
import com.tencent.qqlive.module.jsapi.websetting.WebSettingsOps;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.renrinex.android.asdk.core.WebViewStyleable;

import java.util.Map;
import java.util.UUID;

public class CustomWebView extends FrameLayout {
    // 0: system WebView, 1: TBS (X5) WebView
    public int coreType = -1;
    /**
     * Stored by setJsApiInterface and reapplied whenever setWebChromeClient installs an injected
     * client, so setting the client before or after the JsApi ends with the JsApi on the client.
     */
    public JsApi jsApi;
    /**
     * Assigned by init only when coreType is 1.
     */
    public MttWebView mttWebView;
    /**
     * Last smtt chrome client installed; setJsApiInterface reuses it when it is an
     * MttWebChromeClient.
     */
    public com.tencent.smtt.sdk.WebChromeClient mttChromeClient;

    /**
     * Assigned by init when coreType is anything other than 1.
     */
    public TouchWebView sysWebView;
    /**
     * Last platform chrome client installed; setJsApiInterface and setJSRunInvisible read it when
     * it is an InjectedChromeClient.
     */
    public WebChromeClient sysChromeClient;

    public CustomWebView(Context context) {
        super(context);
        // -1 means no forced engine, so the layout attribute or the default 0 decides.
        init(context, null, -1);
    }

    /**
     * tbsViewType 0 or 1 forces the engine; any other value falls back to the default 0, because
     * there are no attributes here.
     */
    public CustomWebView(Context context, int tbsViewType) {
        super(context);
        init(context, null, tbsViewType);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, -1);
    }

    /**
     * Engine choice order: a tbsViewType of 0 or 1 wins, else the coreType layout attribute, else
     * 0. For example tbsViewType 5 with an attribute value of 1 gives 1, and tbsViewType -1 with
     * no attrs gives 0.
     */
    public final void init(Context context, AttributeSet attrs, int tbsViewType) {
        // The session id is static, so every construction replaces it and the most recently
        // created view defines it; dashes are stripped from the UUID, giving 32 hex characters.
        JsExportConfig.sessionId = UUID.randomUUID().toString().replaceAll("-","");
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, WebViewStyleable.attrs);
            if (typedArray != null) {
                // -1 when the attribute is absent, which the default step below turns into 0.
                coreType = typedArray.getInt(WebViewStyleable.coreTypeIndex, -1);
            }
            typedArray.recycle();
        }
        if (tbsViewType == 1 || tbsViewType == 0) {
            coreType = tbsViewType;
        }

        // Any value other than 1 left here still selects the platform engine in the branches
        // below.
        if (coreType == -1) {
            coreType = 0;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        jsApi = null;
        if (coreType == 1) {
            mttWebView = new MttWebView(context);
            // Drops any child left by an earlier init call so the frame holds exactly one engine
            // view.
            removeAllViews();
            addView(mttWebView, layoutParams);
            if (jsApi != null) {
                mttChromeClient = new MttWebChromeClient(context, jsApi);
                mttWebView.setWebChromeClient(mttChromeClient);
            }
        } else {
            sysWebView = new TouchWebView(context);
            removeAllViews();
            addView(sysWebView, layoutParams);
            if (jsApi != null) {
                sysChromeClient = new InjectedChromeClient(context, "TenvideoJSBridge", jsApi, null);
                sysWebView.setWebChromeClient(sysChromeClient);
            }
        }
    }

    /**
     * Like most methods below, this calls the engine chosen in init and does nothing when that
     * engine's view is null.
     */
    public final void loadUrl(String url) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.loadUrl(url);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.loadUrl(url);
            }
        }
    }

    /**
     * Only the callback matching the active engine is used, so the other may be null. On the
     * platform engine below API 19 (KITKAT) the script is not run and no callback fires.
     */
    public final void evaluateJs(String script, ValueCallback<String> sysValueCallback, com.tencent.smtt.sdk.ValueCallback<String> mttValueCallback) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.evaluateJavascript(script, mttValueCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (sysWebView!= null) {
                sysWebView.evaluateJavascript(script, sysValueCallback);
            }
        }
    }

    public final void loadUrl(String url, Map<String, String> headers) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.loadUrl(url, headers);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.loadUrl(url, headers);
            }
        }
    }

    public final void resumeTimers() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.resumeTimers();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.resumeTimers();
            }
        }
    }

    /**
     * On the platform engine, pauseTimers and resumeTimers act on every WebView in the process,
     * not only this one.
     */
    public final void pauseTimers() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.pauseTimers();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.pauseTimers();
            }
        }
    }

    /**
     * Exceptions from either engine's onResume are printed and ignored so a lifecycle callback
     * does not crash.
     */
    public final void onResume() {
        try {
            if (getCoreType() == 1) {
                if (mttWebView != null) {
                    mttWebView.onResume();
                }
            } else {
                // WebView.onResume and onPause exist from API 11 (HONEYCOMB), hence the version
                // check.
                if (sysWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sysWebView.onResume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onPause() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.onPause();
            }
        } else {
            if (sysWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sysWebView.onPause();
            }
        }
    }

    public final void goBack() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.goBack();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.goBack();
            }
        }
    }

    /**
     * Returns false when the active engine's view is missing.
     */
    public final boolean canGoBack() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.canGoBack();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.canGoBack();
            }
        }
        return false;
    }

    public int getContentHeight() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getContentHeight();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getContentHeight();
            }
        }
        return 0;
    }

    /**
     * Returns 0, not a scale of 1, when there is no engine view.
     */
    public float getScale() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getScale();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getScale();
            }
        }
        return 0;
    }

    /**
     * Returns null unless the platform engine is active; getMttHitTestResult is the smtt
     * counterpart.
     */
    public android.webkit.WebView.HitTestResult getSysHitTestResult() {
        if (getCoreType() == 0) {
            if (sysWebView != null) {
                return sysWebView.getHitTestResult();
            }
        }
        return null;
    }

    public WebView.HitTestResult getMttHitTestResult() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHitTestResult();
            }
        }
        return null;
    }

    /**
     * Gives both engines one return type by wrapping the platform result in the smtt HitTestResult
     * type.
     */
    public WebView.HitTestResult getHitTestResult() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHitTestResult();
            }
        } else {
            if (sysWebView != null) {
                return new WebView.HitTestResult(sysWebView.getHitTestResult());
            }
        }
        return null;
    }

    /**
     * Only the smtt engine reports a width; with the platform engine this returns 0.
     */
    public int getContentWidth() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getContentWidth();
            }
        }
        return 0;
    }

    /**
     * Wraps the active engine's settings in the shared WebSettingsOps interface; the engine view
     * is dereferenced directly, so call this only after init has created it.
     */
    public WebSettingsOps getSettings() {
        if (getCoreType() == 1) {
            return new TbsWebSettings(mttWebView.getSettings());
        } else {
            return new SystemWebSettings(sysWebView.getSettings());
        }
    }

    public String getOriginalUrl() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getOriginalUrl();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getOriginalUrl();
            }
        }
        return null;
    }

    public int getProgress() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getProgress();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getProgress();
            }
        }
        return 0;
    }

    public String getTitle() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getTitle();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getTitle();
            }
        }
        return null;
    }

    public String getUrl() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getUrl();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getUrl();
            }
        }
        return null;
    }

    /**
     * Returns the child engine's handler instead of the frame's, and null when there is no child.
     */
    @Override
    public Handler getHandler() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.getHandler();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.getHandler();
            }
        }
        return null;
    }

    @Override
    public final void computeScroll() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.computeScroll();
            }
        } else {
            if (sysWebView != null) {
                sysWebView.computeScroll();
            }
        }
    }

    /**
     * super is not called, so the frame itself does not scroll; the offset goes to the engine
     * view.
     */
    @Override
    public final void scrollTo(int x, int y) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.scrollTo(x, y);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.scrollTo(x, y);
            }
        }
    }

    @Override
    public final View findFocus() {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                return mttWebView.findFocus();
            }
        } else {
            if (sysWebView != null) {
                return sysWebView.findFocus();
            }
        }
        return null;
    }

    /**
     * Reports the frame's own visibility, which setVisibility keeps equal to the child's.
     */
    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /**
     * Applies the value to the child first and then to the frame, so both report the same
     * visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setVisibility(visibility);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setVisibility(visibility);
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);

        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setScrollBarStyle(style);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setScrollBarStyle(style);
            }
        }
    }

    /**
     * Only stored on the engine view; MttWebView keeps it in a field.
     */
    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setOnScrollChangedCallback(callback);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setOnScrollChangedCallback(callback);
            }
        }
    }

    public int getCoreType() {
        return coreType;
    }

    /**
     * Returns the smtt view for core type 1 and the platform view otherwise; callers tell them
     * apart with instanceof, as WebViewFeatureImpl.postMessage(Object) does.
     */
    public View getWebView() {
        if (getCoreType() == 1) {
            return mttWebView;
        } else {
            return sysWebView;
        }
    }

    /**
     * Reuses an existing MttWebChromeClient or InjectedChromeClient by swapping its JsApi,
     * otherwise builds a new one (named TenvideoJSBridge on the platform engine). Either way it
     * then goes through setWebChromeClient, which attaches a new WebViewFeatureImpl bridge. Only
     * jsApi is stored when the engine view is null.
     */
    public void setJsApiInterface(JsApi jsApi) {
        this.jsApi = jsApi;
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                if (mttChromeClient != null && mttChromeClient instanceof MttWebChromeClient) {
                    ((MttWebChromeClient) mttChromeClient).setJsApi(jsApi);
                } else {
                    mttChromeClient = new MttWebChromeClient(getContext(), jsApi);
                }
                // The field's static type selects the smtt overload of setWebChromeClient.
                setWebChromeClient(mttChromeClient);
            }
        } else {
            if (sysWebView != null) {
                if (sysChromeClient != null && sysChromeClient instanceof InjectedChromeClient) {
                    ((InjectedChromeClient) sysChromeClient).setJsApi(jsApi);
                } else {
                    sysChromeClient = new InjectedChromeClient(getContext(), "TenvideoJSBridge", jsApi, null);
                }
                // The field's static type selects the platform overload of setWebChromeClient.
                setWebChromeClient(sysChromeClient);
            }
        }
    }

    public JsApi getJsApi() {
        return jsApi;
    }

    /**
     * Takes the smtt listener type for both engines; for the platform engine an anonymous
     * android.webkit.DownloadListener adapts it.
     */
    public void setDownLoadListener(final DownloadListener listener) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setDownloadListener(listener);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setDownloadListener(new android.webkit.DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // listener is called without a null check, so it must be non-null when a
                        // download starts on the platform engine.
                        listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                });
            }
        }
    }

    /**
     * Sets runInvisible on the bridge held by the current chrome client. It has no effect until a
     * client with a WebViewFeatureImpl bridge is installed. Each setWebChromeClient call replaces
     * the bridge with one whose flag is false, so set it again after that.
     */
    public void setJSRunInvisible(boolean runInvisible) {
        JsBridge jsBridge = null;
        if (getCoreType() == 0) {
            if (sysChromeClient != null && sysChromeClient instanceof InjectedChromeClient) {
                jsBridge = ((InjectedChromeClient) sysChromeClient).jsBridge;
            }
        } else if (getCoreType() == 1) {
            if (mttChromeClient != null && mttChromeClient instanceof MttWebChromeClient) {
                jsBridge = ((MttWebChromeClient) mttChromeClient).jsBridge;
            }
        }
        if (jsBridge != null && jsBridge instanceof WebViewFeatureImpl) {
            ((WebViewFeatureImpl) jsBridge).runInvisible = runInvisible;
        }
    }

    /**
     * A platform client is ignored when the smtt engine is active; use the smtt overload there.
     */
    public void setWebViewClient(WebViewClient webViewClient) {
        if (getCoreType() == 0) {
            if (sysWebView != null) {
                sysWebView.setWebViewClient(webViewClient);
            }
        }
    }

    /**
     * Every call creates a new WebViewFeatureImpl for an InjectedChromeClient, so any previous
     * bridge and its runInvisible setting are dropped.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        if (getCoreType() == 0) {
            if (sysWebView != null) {
                sysChromeClient = webChromeClient;
                sysWebView.setWebChromeClient(webChromeClient);
                if (sysChromeClient instanceof InjectedChromeClient) {
                    WebViewFeatureImpl jsBridge = new WebViewFeatureImpl(this);
                    ((InjectedChromeClient) sysChromeClient).attachWebView(jsBridge);
                    // Reapplies this view's JsApi so a client installed after setJsApiInterface
                    // still gets it.
                    if (jsApi != null) {
                        ((InjectedChromeClient) sysChromeClient).setJsApi(jsApi);
                    }
                }
            }
        }
    }

    public void setWebViewClient(com.tencent.smtt.sdk.WebViewClient webViewClient) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setWebViewClient(webViewClient);
            }
        }
    }

    /**
     * For an MttWebChromeClient the bridge is attached by hand in a fixed order: store the bridge
     * and context, beforeAttachBridge, attach the bridge to the client's own JsApi,
     * afterAttachBridge, then swap in this view's JsApi if one is set.
     */
    public void setWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttChromeClient = webChromeClient;
                mttWebView.setWebChromeClient(webChromeClient);
                if (mttChromeClient instanceof MttWebChromeClient) {
                    MttWebChromeClient client = (MttWebChromeClient) mttChromeClient;
                    WebViewFeatureImpl jsBridge = new WebViewFeatureImpl(this);
                    // attach the bridge to the chrome client and its JS API
                    client.jsBridge = jsBridge;
                    // The bridge's context is this view's context.
                    client.context = jsBridge.getContext();
                    client.beforeAttachBridge();
                    JsApi clientJsApi = client.jsApi;
                    if (clientJsApi != null) {
                        // Skipped when the client was built without a JsApi.
                        clientJsApi.attachBridge(jsBridge);
                    }
                    client.afterAttachBridge();
                    if (jsApi != null) {
                        client.setJsApi(jsApi);
                    }
                }
            }
        }
    }

    public void setScrollByCallBack(OverScrollCallback scrollByCallBack) {
        if (getCoreType() == 1) {
            if (mttWebView != null) {
                mttWebView.setScrollByCallBack(scrollByCallBack);
            }
        } else {
            if (sysWebView != null) {
                sysWebView.setScrollByCallBack(scrollByCallBack);
            }
        }
    }

}
