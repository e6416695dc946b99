/*
 * Sets up a WebView for hosted payment pages and holds the two listeners that the other classes in
 * this package read. Both constructors call setupWebView, which enables JavaScript, registers a
 * JsBridge under the name IapJsKit, and installs ErrorViewClient and QuietChromeClient.
 * ErrorViewClient and JsBridge each keep a reference to this view and read loadListener or
 * h5Callback from it when events arrive. A subclass can swap the WebViewClient afterwards through
 * setViewClient. destroy detaches and blanks the view before the platform teardown runs.
 */
package com.iap.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.listener.ResultCallback;
import com.iap.common.listener.WebViewLoadListener;

public class IapWebView extends WebView {

    /**
     * 本地接口回调监听(H5->Native)
     */
    public ResultCallback h5Callback;

    /**
     * web页面加载结果回调监听
     */
    public WebViewLoadListener loadListener;

    public IapWebView(@NonNull Context context) {
        super(context);
        setupWebView();
    }

    public IapWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // This call is static, so it turns off remote debugging for every WebView in the process,
        // not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        // 适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        // 开启DOM storage
        settings.setDomStorageEnabled(true);
        // 禁止访问文件File类协议
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A fixed 100 percent text zoom keeps page text at its designed size whatever font scale
        // the system uses.
        settings.setTextZoom(100);
        String userAgent = settings.getUserAgentString();
        // The guard appends the marker only once, even if this method runs again on the same
        // settings.
        if (!userAgent.contains("/iapPay")) {
            settings.setUserAgentString(userAgent + "/iapPay");
        }
        // Page scripts reach the bridge as window.IapJsKit; the bridge gets this view and later
        // casts it back to IapWebView to reach loadListener and h5Callback.
        this.addJavascriptInterface(new JsBridge(this), "IapJsKit");
        // ErrorViewClient reads loadListener from this view; replacing the client through
        // setViewClient also removes that error reporting.
        this.setWebViewClient(new ErrorViewClient(this));
        this.setWebChromeClient(new QuietChromeClient());
    }

    public void setWebViewLoadListener(WebViewLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public final void destroy() {
        // The view is detached from its parent before teardown, so the layout no longer holds a
        // destroyed view.
        ViewParent parent = this.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        this.setOnTouchListener(null);
        this.stopLoading();
        this.getSettings().setJavaScriptEnabled(false);
        this.clearHistory();
        // Loading about:blank after stopLoading clears the current page before the platform
        // destroy runs.
        this.loadUrl("about:blank");
        this.removeAllViews();
        // Any exception from the platform destroy is printed and not rethrown, so callers of
        // destroy never see it.
        try {
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setViewClient(WebViewClient webViewClient) {
        this.setWebViewClient(webViewClient);
    }

    /**
     * H5回调接口的监听
     *
     * @param callback 回调
     */
    public void setH5ToCallBack(ResultCallback callback) {
        this.h5Callback = callback;
    }

}
