/*
 * A no-argument hook fired after a web view's scroll position has changed.
 */
package com.tencent.qqlive.module.jsapi.webview;

public interface ScrollChangedCallback{

    public void onScrollChanged();
}
