package com.tencent.qqlive.module.videoreport.page;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.tencent.qqlive.module.videoreport.data.ViewDataUtils;

public final class PageUtils {

    /**
     * The page of the nearest view, starting at the view itself and walking up its parents, that is
     * marked as a page root. Null when no such view exists.
     */
    @Nullable
    public static PageInfo getPageInfo(View view) {
        View current = view;
        while (current != null) {
            if (ViewDataUtils.isPageRoot(current)) {
                return new PageInfo(current);
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
