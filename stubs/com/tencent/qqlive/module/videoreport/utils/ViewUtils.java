/*
 * Stand-in for DaTong's ViewUtils (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): view checks.
 */
package com.tencent.qqlive.module.videoreport.utils;

import android.view.View;

public final class ViewUtils {
    public static final ViewUtils INSTANCE = new ViewUtils();

    private ViewUtils() {
    }

    /** A view counts while it is attached to a window. */
    public boolean isValidView(View view) {
        return view != null && view.isAttachedToWindow();
    }
}
