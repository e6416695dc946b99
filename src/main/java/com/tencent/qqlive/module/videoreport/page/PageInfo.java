package com.tencent.qqlive.module.videoreport.page;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The page a view belongs to, by its root view. The root is held weakly.
 */
public final class PageInfo {
    public final WeakReference<View> rootViewRef;

    public PageInfo(View rootView) {
        this.rootViewRef = new WeakReference<>(rootView);
    }
}
