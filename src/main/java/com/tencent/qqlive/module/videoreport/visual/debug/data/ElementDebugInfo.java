/*
 * Holds one element's debug-mode snapshot: a weak reference to its view and two rectangles
 * measured at construction. It also has mutable fields for the element id, the three report flags
 * and a parent link, which are set after construction. ElementDebugDataFactory sets the id and the
 * flags.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.data;

import android.graphics.Rect;
import android.view.View;

import com.tencent.qqlive.module.videoreport.visual.debug.util.DebugViewUtils;

import java.lang.ref.WeakReference;

/**
 * 调试模式下的元素上报信息
 *
 * 该类只用于调试模式，不用于正式上报
 */
public final class ElementDebugInfo {
    /**
     * 元素View
     */
    public final WeakReference<View> viewRef;
    /**
     * 元素相对于窗口的位置
     */
    public final Rect windowRect;
    /**
     * 元素相对于父View的位置
     */
    public final Rect viewRect;
    /**
     * 元素ID
     */
    public String elementId;
    /**
     * 是否启用元素点击上报，ClickPolicy.REPORT_NONE视为没启用，其余都视为启用
     */
    public boolean clickReportEnabled;
    /**
     * 是否启用了元素曝光上报，ExposePolicy.REPORT_NONE视为没启用，其余都视为启用
     */
    public boolean exposeReportEnabled;
    /**
     * 是否启用了元素结束曝光上报，EndExposePolicy.REPORT_NONE视为没启用，其余都视为启用
     */
    public boolean endExposeReportEnabled;
    /**
     * 父元素
     */
    public ElementDebugInfo parent;

    /**
     * Both rectangles are obtained once, here, and nothing in this class recomputes them.
     * viewRef.get() returns null once the view has been garbage-collected.
     */
    public ElementDebugInfo(View view){
        this.viewRef = new WeakReference<>(view);
        this.windowRect = DebugViewUtils.getWindowRect(view);
        this.viewRect = DebugViewUtils.getViewRect(view);
    }
}
