/*
 * Stand-in for the X5/TBS ProxyWebViewClientExtension (Tencent TBS SDK, not served by any registry):
 * the base of a client extension set through WebView.setWebViewClientExtension. The platform web
 * view behind this stand-in has no extension hooks, so the base adds no behaviour.
 */
package com.tencent.smtt.export.external.extension.proxy;

public class ProxyWebViewClientExtension {
}
