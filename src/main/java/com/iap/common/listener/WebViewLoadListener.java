/*
 * Callback pair reporting whether a WebView page load failed or succeeded.
 */
package com.iap.common.listener;

/**
 * WebView 加载结果回调
 */
public interface WebViewLoadListener {

    void onError();

    void onSuccess();
}
