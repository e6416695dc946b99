/*
 * Stand-in for DaTong's DebugViewUtils (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the on-screen rectangles of a view for the visual debugger.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.util;

import android.graphics.Rect;
import android.view.View;

public final class DebugViewUtils {
    private DebugViewUtils() {
    }

    /** The view's bounds in its window's coordinates. */
    public static Rect getWindowRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** The view's bounds in its parent's coordinates. */
    public static Rect getViewRect(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
