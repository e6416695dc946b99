/*
 * Unregisters one global-layout listener from the stored view's tree observer once that view is
 * detached from its window. Attaching does nothing, so if the view is later reattached, the
 * listener is not added back by this class.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * view从window移除后自动解绑{@link ViewTreeObserver.OnGlobalLayoutListener}
 */
public final class DetachGlobalLayoutRemover implements View.OnAttachStateChangeListener {

    public final View view;

    public final ViewTreeObserver.OnGlobalLayoutListener listener;

    public DetachGlobalLayoutRemover(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }
}
