/*
 * Stand-in for the X5/TBS web view's WebChromeClient (Tencent TBS SDK, not served by any registry).
 * WebView forwards the platform chrome client's progress and title events to it.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
