/*
 * A WebView that removes three named JavaScript interfaces when it is built, records where the
 * last touch landed, and passes scroll and over-scroll events on to optional callbacks.
 * onTouchEvent writes touchX and touchY, which getTouchPoint reads later. onScrollChanged and
 * overScrollBy check the two callback fields set through the setters, and skip a callback that is
 * null.
 */
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class TouchWebView extends WebView {
    public TouchWebView(Context context) {
        super(context);
        // Runs in the only constructor, so objects under those three names are gone before any
        // page is loaded into this view.
        removeUnsafeJavascriptInterfaces();
    }

    public final void removeUnsafeJavascriptInterfaces() {
        try {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Point getTouchPoint() {
        // A new Point is built on each call from the last recorded coordinates; it reads 0,0 until
        // the first touch event.
        return new Point(touchX, touchY);
    }

    public int touchX, touchY;


    /**
     * @param l    current x
     * @param t    current y
     * @param oldl before x
     * @param oldt before y
     */
    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged();
        }
    }

    /**
     * Records the last touch position.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The cast truncates toward zero, so an x of 12.7 is stored as 12. The point is recorded
        // before delegating, so it is kept even if super does not handle the event.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return super.onTouchEvent(ev);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY,
                                      int scrollX, int scrollY,
                                      int scrollRangeX, int scrollRangeY,
                                      int maxOverScrollX, int maxOverScrollY,
                                      boolean isTouchEvent) {
        // The callback's boolean result is ignored; the return value always comes from
        // super.overScrollBy.
        if (scrollByCallback != null) {
            scrollByCallback.onOverScrollBy();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public ScrollChangedCallback scrollChangedCallback;

    public OverScrollCallback scrollByCallback;

    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        this.scrollChangedCallback = callback;
    }

    public void setScrollByCallBack(OverScrollCallback scrollByCallback) {
        this.scrollByCallback = scrollByCallback;
    }


}
