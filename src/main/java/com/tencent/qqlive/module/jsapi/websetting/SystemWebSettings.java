/*
 * Adapts the platform android.webkit.WebSettings to WebSettingsOps, with each enable method
 * switching one setting on in the wrapped object. Equality, hash code and text form all delegate
 * to the wrapped settings.
 */
package com.tencent.qqlive.module.jsapi.websetting;

import android.os.Build;
import android.webkit.WebSettings;

public final class SystemWebSettings
        implements WebSettingsOps<WebSettings, WebSettings.ZoomDensity, WebSettings.LayoutAlgorithm, WebSettings.PluginState, WebSettings.RenderPriority> {

    public WebSettings settings;

    public SystemWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void enableJavaScript() {
        this.settings.setJavaScriptEnabled(true);
    }

    @Override
    public final void enableFileAccessFromFileUrls() {
        // setAllowFileAccessFromFileURLs exists only from API 16, so on older devices this call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.settings.setAllowFileAccessFromFileURLs(true);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers are equal when their wrapped settings are equal.
        return obj instanceof SystemWebSettings && this.settings.equals(((SystemWebSettings) obj).settings);
    }

    @Override
    public final void enableContentAccess() {
        this.settings.setAllowContentAccess(true);
    }

    @Override
    public final void enableDomStorage() {
        this.settings.setDomStorageEnabled(true);
    }

    @Override
    public final int hashCode() {
        return this.settings.hashCode();
    }

    @Override
    public final void enableFileAccess() {
        this.settings.setAllowFileAccess(true);
    }

    @Override
    public final String toString() {
        return this.settings.toString();
    }
}
