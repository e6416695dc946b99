/*
 * Stand-in for the X5/TBS web view's DownloadListener (Tencent TBS SDK, not served by any registry):
 * the same callback as android.webkit.DownloadListener.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
