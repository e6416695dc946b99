/*
 * Routes X5 web view callbacks back to an MttWebView while holding it only weakly. The constructor
 * registers the inner WebViewCallbackClient on the web view. Each override in the block below,
 * such as onTouchEvent or computeScroll, forwards directly to that same client. The client looks
 * the web view up again on every call: once the view has been collected, void calls return early
 * and boolean calls return false. While the view is present, the client records the touch point,
 * runs the scroll callbacks and then calls the web view's super_ methods, in the same order
 * TouchWebView uses. Most remaining extension hooks have empty bodies or return fixed values.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;
import com.tencent.smtt.sdk.WebViewCallbackClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Forwards the X5 web view callbacks to the super implementations of the weakly held web view.
 */
final public class X5ChromeClientProxy extends ProxyWebViewClientExtension implements IX5WebChromeClientExtension {

    /**
     * Weak, so the proxy never keeps the web view reachable on its own, and getWebView may return
     * null at any time.
     */
    public WeakReference<MttWebView> webViewRef;

    public WebViewCallbackClient callbackClient = new WebViewCallbackClient() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            // Looked up again on each call instead of cached, so a collected web view is noticed
            // straight away.
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return;
            // The super call comes first and the listener second, the same order as
            // TouchWebView.onScrollChanged.
            webView.super_onScrollChanged(l, t, oldl, oldt);
            if (webView.scrollChangedCallback != null) {
                webView.scrollChangedCallback.onScrollChanged();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            // With no web view, the event is reported as not handled.
            if (webView == null)
                return false;
            // This uses the same truncating cast as TouchWebView, so 7.9 is stored as 7;
            // getTouchPoint-style readers of touchX and touchY see it.
            webView.touchX = (int) event.getX();
            webView.touchY = (int) event.getY();
            return webView.super_onTouchEvent(event);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return false;
            // The callback fires before the super call, and its return value is discarded.
            if (webView.scrollByCallback != null) {
                webView.scrollByCallback.onOverScrollBy();
            }
            return webView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        }

        @Override
        public void computeScroll(View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return;
            webView.super_computeScroll();
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return;
            webView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return false;
            return webView.super_onInterceptTouchEvent(motionEvent);
        }

        // invalidate takes no View and does nothing; nothing is forwarded to the web view.
        @Override
        public void invalidate() {
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
            MttWebView webView = getWebView(X5ChromeClientProxy.this);
            if (webView == null)
                return false;
            return webView.super_dispatchTouchEvent(event);
        }
    };

    /**
     * webView is used immediately, so a null argument throws NullPointerException in this
     * constructor.
     */
    public X5ChromeClientProxy(MttWebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        // The proxy's own overrides below reach the web view through this same registered client,
        // so both paths share one set of null checks.
        webView.setWebViewCallbackClient(callbackClient);
    }

    /**
     * A static helper that takes the proxy explicitly; it returns null once the weak reference has
     * been cleared.
     */
    public static MttWebView getWebView(X5ChromeClientProxy proxy) {
        return proxy.webViewRef.get();
    }

    //================ override =====================

    @Override
    public final Object getX5WebChromeClientInstance() {
        // Returns null rather than a client instance.
        return null;
    }

    @Override
    public final void onHitTestResultForPluginFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult hitTestResult, Bundle msg) {
        hitTestResult.getData();
    }

    @Override
    public final void onHitTestResultFinished(IX5WebViewExtension webview, IX5WebViewBase.HitTestResult hitTestResult) {
    }


    /**
     * Each override from here to overScrollBy passes its arguments unchanged to callbackClient, so
     * the client's null handling and return values apply here too.
     */
    @Override
    public final void computeScroll(View view) {
        callbackClient.computeScroll(view);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event, View view) {
        return callbackClient.dispatchTouchEvent(event, view);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
        return callbackClient.onInterceptTouchEvent(motionEvent, view);
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        callbackClient.onScrollChanged(l, t, oldl, oldt, view);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event, View view) {
        return callbackClient.onTouchEvent(event, view);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
    }

    //============= Nothing to do ================

    @Override
    public final void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {
    }

    @Override
    public final void onPrintPage() {
    }

    @Override
    public final void onPromptScaleSaved(IX5WebViewExtension webview) {
    }

    @Override
    public final void onPromptNotScalable(IX5WebViewExtension webview) {
    }

    /**
     * Both password hooks return false and do not use the values passed in.
     */
    @Override
    public final boolean onSavePassword(ValueCallback<String> resume, String host, String username, String password, String inputnamepw, String inputnamepwc, boolean ret) {
        return false;
    }

    @Override
    public final boolean onSavePassword(String host, String username, String password, boolean ret, Message resume) {
        return false;
    }

    @Override
    public final void exitFullScreenFlash() {
    }

    @Override
    public final void jsExitFullScreen() {
    }

    @Override
    public final void jsRequestFullScreen() {
    }

    /**
     * Returns null, so no loading view is supplied.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public final void addFlashView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    @Override
    public final void h5videoRequestFullScreen(String s) {
    }

    @Override
    public final void h5videoExitFullScreen(String s) {
    }

    @Override
    public final void requestFullScreenFlash() {
    }

    /**
     * Returns false and never runs the supplied runnable.
     */
    @Override
    public final boolean onPageNotResponding(Runnable runnable) {
        return false;
    }

    /**
     * Returns null instead of a Context.
     */
    @Override
    public final Context getApplicationContex() {
        return null;
    }

    @Override
    public final void onAllMetaDataFinished(IX5WebViewExtension iX5WebViewExtension, HashMap<String, String> hashMap) {
    }

    @Override
    public final void onX5ReadModeAvailableChecked(HashMap<String, String> hashMap) {
    }

    @Override
    public final void acquireWakeLock() {
    }

    @Override
    public final void releaseWakeLock() {
    }

    @Override
    public final void onPrepareX5ReadPageDataFinished(IX5WebViewExtension iX5WebViewExtension, HashMap<String, String> hashMap) {
    }

    @Override
    public final boolean onAddFavorite(IX5WebViewExtension iX5WebViewExtension, String s, String s1, JsResult jsResult) {
        return false;
    }

    @Override
    public final void onBackforwardFinished(int i) {
    }

    /**
     * Returns true for every request and never calls the supplied callback.
     */
    @Override
    public final boolean onPermissionRequest(String s, long l, MediaAccessPermissionsCallback mediaAccessPermissionsCallback) {
        return true;
    }

    @Override
    public final void onColorModeChanged(long l) {
    }

    /**
     * Returns null for every key and bundle.
     */
    @Override
    public final Object onMiscCallBack(String s, Bundle bundle) {
        return null;
    }
}
