/*
 * Stand-in for the X5/TBS WebView (Tencent TBS SDK, not served by any registry). The X5 core is not
 * available, so this view hosts one platform android.webkit.WebView and delegates to it. A
 * WebViewCallbackClient, once set, receives the inner view's touch and scroll events, and the
 * super_* methods run the platform handling, as on an X5 view.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

import java.util.Map;

/**
 * Calls on this view go to the single inner platform view. Client objects are wrapped in platform
 * clients that forward only the few callbacks the stub types declare, which is fewer than the TBS
 * clients offer.
 */
public class WebView extends FrameLayout {

    /**
     * Wraps the platform hit-test result in the TBS type.
     */
    public static class HitTestResult {
        private final int type;
        private final String extra;

        public HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.type = result == null ? android.webkit.WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
            this.extra = result == null ? null : result.getExtra();
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    private final InnerWebView inner;
    private WebSettings settings;
    private WebViewCallbackClient callbackClient;
    private ProxyWebViewClientExtension clientExtension;

    public WebView(Context context) {
        super(context);
        inner = new InnerWebView(context);
        addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        inner.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        inner.loadUrl(url, headers);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        inner.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void resumeTimers() {
        inner.resumeTimers();
    }

    public void pauseTimers() {
        inner.pauseTimers();
    }

    public void onResume() {
        inner.onResume();
    }

    public void onPause() {
        inner.onPause();
    }

    public void goBack() {
        inner.goBack();
    }

    public boolean canGoBack() {
        return inner.canGoBack();
    }

    public int getContentHeight() {
        return inner.getContentHeight();
    }

    public int getContentWidth() {
        return inner.contentWidth();
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return inner.getScale();
    }

    public int getProgress() {
        return inner.getProgress();
    }

    public String getTitle() {
        return inner.getTitle();
    }

    public String getUrl() {
        return inner.getUrl();
    }

    public String getOriginalUrl() {
        return inner.getOriginalUrl();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(inner.getHitTestResult());
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(inner.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            inner.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only the WebResourceRequest form of shouldOverrideUrlLoading is overridden, and the
        // platform calls that form only from API 24, so on older devices the client is never
        // consulted. Other TBS client callbacks, such as onReceivedError, are not delivered
        // either.
        inner.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            inner.setWebChromeClient(null);
            return;
        }
        // Only progress and title events reach the client. Other TBS chrome callbacks, such as
        // onJsAlert, are not delivered, so page dialogs get the platform defaults.
        inner.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }

    public void setDownloadListener(final DownloadListener listener) {
        inner.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public void addJavascriptInterface(Object object, String name) {
        inner.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        inner.removeJavascriptInterface(name);
    }

    /**
     * Kept for the caller; the platform view behind this stand-in has no X5 extension hooks to
     * call it from.
     */
    public void setWebViewClientExtension(ProxyWebViewClientExtension extension) {
        this.clientExtension = extension;
    }

    public void setWebViewCallbackClient(WebViewCallbackClient client) {
        this.callbackClient = client;
    }

    public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
        inner.superOnScrollChanged(l, t, oldl, oldt);
    }

    public boolean super_onTouchEvent(MotionEvent event) {
        return inner.superOnTouchEvent(event);
    }

    public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                      int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return inner.superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void super_computeScroll() {
        inner.superComputeScroll();
    }

    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        inner.superOnOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public boolean super_onInterceptTouchEvent(MotionEvent event) {
        return inner.superOnInterceptTouchEvent(event);
    }

    public boolean super_dispatchTouchEvent(MotionEvent event) {
        return inner.superDispatchTouchEvent(event);
    }

    /**
     * The platform view inside: its events go to the callback client when one is set.
     */
    private final class InnerWebView extends android.webkit.WebView {
        InnerWebView(Context context) {
            super(context);
        }

        int contentWidth() {
            return computeHorizontalScrollRange();
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (callbackClient != null) {
                callbackClient.onScrollChanged(l, t, oldl, oldt, this);
            } else {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }

        void superOnScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return callbackClient != null ? callbackClient.onTouchEvent(event, this) : super.onTouchEvent(event);
        }

        boolean superOnTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            if (callbackClient != null) {
                return callbackClient.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent, this);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                  int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void computeScroll() {
            if (callbackClient != null) {
                callbackClient.computeScroll(this);
            } else {
                super.computeScroll();
            }
        }

        void superComputeScroll() {
            super.computeScroll();
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            if (callbackClient != null) {
                callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, this);
            } else {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        }

        void superOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return callbackClient != null ? callbackClient.onInterceptTouchEvent(event, this) : super.onInterceptTouchEvent(event);
        }

        boolean superOnInterceptTouchEvent(MotionEvent event) {
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return callbackClient != null ? callbackClient.dispatchTouchEvent(event, this) : super.dispatchTouchEvent(event);
        }

        boolean superDispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }
    }
}
