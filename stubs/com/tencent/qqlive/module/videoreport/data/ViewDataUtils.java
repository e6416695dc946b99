/*
 * Stand-in for DaTong's ViewDataUtils (Tencent's videoreport SDK; this package has no file in the
 * project and no registry serves it): the element id and parameters set on views, and which views
 * are page roots. Views are held weakly.
 */
package com.tencent.qqlive.module.videoreport.data;

import android.view.View;
import android.view.ViewParent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ViewDataUtils {
    private static final Map<View, ReportData> elements = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Set<View> pageRoots = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ViewDataUtils() {
    }

    public static void setElementId(View view, String elementId) {
        data(view).id = elementId;
    }

    public static void setElementParam(View view, String key, Object value) {
        synchronized (elements) {
            data(view).params.put(key, value);
        }
    }

    public static String getElementId(View view) {
        ReportData data = elements.get(view);
        return data == null ? null : data.id;
    }

    /**
     * The view's own element parameters; with inherited, those of its ancestor elements too (the
     * nearer element wins on a shared key).
     */
    public static Map<String, Object> getElementParams(View view, boolean inherited) {
        Map<String, Object> params = new LinkedHashMap<>();
        synchronized (elements) {
            ReportData own = elements.get(view);
            if (inherited) {
                for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
                    ReportData data = elements.get(p);
                    if (data != null) {
                        for (Map.Entry<String, Object> entry : data.params.entrySet()) {
                            if (!params.containsKey(entry.getKey())) {
                                params.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            }
            if (own != null) {
                params.putAll(own.params);
            }
        }
        return params;
    }

    public static void setPageRoot(View view) {
        if (view != null) {
            pageRoots.add(view);
        }
    }

    public static boolean isPageRoot(View view) {
        return pageRoots.contains(view);
    }

    private static ReportData data(View view) {
        synchronized (elements) {
            ReportData data = elements.get(view);
            if (data == null) {
                data = new ReportData();
                elements.put(view, data);
            }
            return data;
        }
    }
}
