/*
 * A single-method hook called before a web view over-scrolls; callers ignore its boolean result.
 */
package com.tencent.qqlive.module.jsapi.webview;

public interface OverScrollCallback {
    public boolean onOverScrollBy();
}
