/*
 * Adapts the SDK WebSettings type imported here to WebSettingsOps, with each enable method
 * switching one setting on in the wrapped object. Hash code and text form delegate to the wrapped
 * settings.
 */
package com.tencent.qqlive.module.jsapi.websetting;

import android.os.Build;

import com.tencent.smtt.sdk.WebSettings;

public final class TbsWebSettings
        implements WebSettingsOps<WebSettings, WebSettings.ZoomDensity, WebSettings.LayoutAlgorithm, WebSettings.PluginState, WebSettings.RenderPriority> {

    public WebSettings settings;

    public TbsWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void enableJavaScript() {
        this.settings.setJavaScriptEnabled(true);
    }

    @Override
    public final void enableFileAccessFromFileUrls() {
        // Uses the same platform version check as the system wrapper before enabling file URL
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.settings.setAllowFileAccessFromFileURLs(true);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return this.settings.equals(obj);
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
