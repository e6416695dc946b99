/*
 * Records which root views belong to which Context. resolveContext takes the Context from the top
 * of a page's view hierarchy, and bindViewToContext files a view under that Context in a lazily
 * created weak set.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.qqlive.module.videoreport.VideoReportLog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PageViewRegistry {

    public static final String TAG = "page." + PageViewRegistry.class.getSimpleName();

    /**
     * Weak keys and weak view sets mean this map keeps no Context or view alive, and adding the
     * same view twice leaves one entry.
     */
    public WeakHashMap<Context, Set<View>> viewsByContext = new WeakHashMap<>();

    /**
     * Wrapped in a synchronized set so single add, remove and contains calls are serialized across
     * threads, though iterating still requires the caller to lock the set.
     */
    public Set<View> attachedViews = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @Nullable
    public Context resolveContext(@Nullable Object pageKey, @Nullable View rootView) {
        // A View key must pass ViewUtils.isValidView, while any non-View key, including null,
        // skips that check. In both cases a null rootView yields null.
        if (!(pageKey instanceof View) || com.tencent.qqlive.module.videoreport.utils.ViewUtils.INSTANCE.isValidView((View) pageKey)) {
            if (rootView != null) {
                return rootView.getRootView().getContext();
            }
        }
        return null;
    }

    public void bindViewToContext(View rootView, Context context) {
        Set<View> views = viewsByContext.get(context);
        if (views == null) {
            views = Collections.newSetFromMap(new WeakHashMap<>());
            viewsByContext.put(context, views);
        }
        views.add(rootView); // 关联上context
        VideoReportLog.debug(TAG, "view = " + rootView + ", context = " + context);
    }
}
