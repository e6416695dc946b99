/*
 * Stand-in for the shared state of Tencent's qqlive jsapi module (not served by any registry): the
 * page the bridge last saw and the session of the newest web view.
 */
package com.tencent.qqlive.module.jsapi.export;

public final class JsExportConfig {
    public static volatile String threadUrl;
    public static volatile String sessionId;

    private JsExportConfig() {
    }
}
