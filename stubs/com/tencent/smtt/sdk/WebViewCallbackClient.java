/*
 * Stand-in for the X5/TBS web view's WebViewCallbackClient (Tencent TBS SDK, not served by any
 * registry): when set on a WebView, the view hands these events to the client instead of handling
 * them itself; the client calls the view's super_* methods for the default handling.
 */
package com.tencent.smtt.sdk;

import android.view.MotionEvent;
import android.view.View;

public interface WebViewCallbackClient {
    void onScrollChanged(int l, int t, int oldl, int oldt, View view);

    boolean onTouchEvent(MotionEvent event, View view);

    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view);

    void computeScroll(View view);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);

    boolean onInterceptTouchEvent(MotionEvent event, View view);

    void invalidate();

    boolean dispatchTouchEvent(MotionEvent event, View view);
}
