/*
 * Builds the debug snapshot of one tracked view. It returns null unless the view has a non-empty
 * element id and a PageInfo. It then records the id and, for click, expose and end-expose, whether
 * the effective policy is anything other than REPORT_NONE. For each of these, a per-view policy
 * takes priority over the global configuration default. Along the way it hands the element params
 * to ReportDataStore and the page's root view to ViewDataUtils.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.data;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.data.ReportDataStore;
import com.tencent.qqlive.module.videoreport.data.ViewDataUtils;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;
import com.tencent.qqlive.module.videoreport.page.PageInfo;
import com.tencent.qqlive.module.videoreport.page.PageUtils;

import java.util.Map;

/**
 * 用于创建ElementDebugInfo的工厂类，将数据收集放在这个类里面
 */
public final class ElementDebugDataFactory {

    /**
     * Both null checks run before ElementDebugInfo is constructed, so a view without an element id
     * or page never has its rectangles measured.
     */
    @Nullable
    public static ElementDebugInfo create(View itemView){
        String eid = ViewDataUtils.getElementId(itemView);
        // eid为空，则不创建
        if (TextUtils.isEmpty(eid)) {
            return null;
        }
        PageInfo pageInfo = PageUtils.getPageInfo(itemView);
        if (pageInfo == null) {
            return null;
        }
        ElementDebugInfo elementDebugInfo = new ElementDebugInfo(itemView);
        // 元素ID
        elementDebugInfo.elementId = eid;
        // 元素参数
        Map<String, Object> elementParams = ViewDataUtils.getElementParams(itemView, false);
        ReportDataStore.setElementParams(elementParams);
        // 所属节点
        ViewDataUtils.setPageRoot(pageInfo.rootViewRef.get());
        // 只收集这几个上报策略就可以了
        {
            // Example: a view with no click policy of its own inherits the configuration's
            // elementClickPolicy. Only REPORT_NONE clears the flag, and every other policy value
            // sets it.
            ClickPolicy clickPolicy = VideoReportInner.getInstance().getElementClickPolicy(itemView);
            if (clickPolicy == null) {
                clickPolicy = VideoReportInner.getInstance().getConfiguration().elementClickPolicy;
            }
            elementDebugInfo.clickReportEnabled = clickPolicy != ClickPolicy.REPORT_NONE;
        }
        {
            ExposePolicy exposePolicy = VideoReportInner.getInstance().getElementExposePolicy(itemView);
            if (exposePolicy == null) {
                exposePolicy = VideoReportInner.getInstance().getConfiguration().elementExposePolicy;
            }
            elementDebugInfo.exposeReportEnabled = exposePolicy != ExposePolicy.REPORT_NONE;
        }
        {
            EndExposePolicy endExposePolicy = VideoReportInner.getInstance().getElementEndExposePolicy(itemView);
            if (endExposePolicy == null) {
                endExposePolicy = VideoReportInner.getInstance().getConfiguration().elementEndExposePolicy;
            }
            elementDebugInfo.endExposeReportEnabled = endExposePolicy != EndExposePolicy.REPORT_NONE;
        }

        // hasOnClickListeners exists only from API 15. Its result is not stored, so the returned
        // info does not depend on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // 是否有点击事件
            itemView.hasOnClickListeners();
        }

        return elementDebugInfo;
    }
}
