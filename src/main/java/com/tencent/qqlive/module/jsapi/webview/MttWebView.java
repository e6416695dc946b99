/*
 * Subclass of the smtt SDK WebView that installs an X5ChromeClientProxy extension on itself and
 * removes three named JavaScript interfaces during construction. It also holds a touch point and
 * two scroll callbacks; CustomWebView sets the callbacks, and this class only stores them.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

public final class MttWebView extends WebView {

    public int touchX = 0;
    public int touchY = 0;

    public MttWebView(Context context) {
        super(context);
        setWebViewClientExtension(new X5ChromeClientProxy(MttWebView.this));
        // Runs in the constructor, so the names are removed before any page can be loaded.
        removeJsInterfaces();
    }

    public final void removeJsInterfaces() {
        // A failure is printed and ignored so construction still completes.
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public Point getTouchPoint() {
        // A new Point on each call, so callers may change it without touching the stored
        // coordinates.
        return new Point(touchX, touchY);
    }

    public ScrollChangedCallback scrollChangedCallback;
    public OverScrollCallback scrollByCallback;

    public void setOnScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
        this.scrollChangedCallback = scrollChangedCallback;
    }

    public void setScrollByCallBack(OverScrollCallback scrollByCallback) {
        this.scrollByCallback = scrollByCallback;
    }
}
