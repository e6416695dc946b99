/*
 * Common operations for switching on web settings; the five type parameters are not used by any
 * declared method.
 */
package com.tencent.qqlive.module.jsapi.websetting;

public interface WebSettingsOps<WebSetting, ZoomDensity, LayoutAlgorithm, PluginState, RenderPriority> {

    void enableContentAccess();

    void enableDomStorage();

    void enableFileAccess();

    void enableFileAccessFromFileUrls();

    void enableJavaScript();

}
