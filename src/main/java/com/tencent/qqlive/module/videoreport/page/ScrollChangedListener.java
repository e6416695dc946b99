/*
 * Adapts ViewTreeObserver scroll-changed events to a ScrollCallback, forwarding each one
 * unchanged. PageScrollTracker uses it for observed views that are not RecyclerViews.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.ViewTreeObserver;

public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    public final PageScrollTracker.ScrollCallback callback;

    public ScrollChangedListener(PageScrollTracker.ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollChanged() {
        callback.onScroll();
    }
}
