/*
 * Immutable holder for one page report: three ints for index, count and depth, plus page, element
 * and extra ReportData bundles. The constructor sets every field once and nothing changes them
 * afterwards.
 */
package com.tencent.qqlive.module.videoreport.page;

import com.tencent.qqlive.module.videoreport.data.ReportData;

public final class PageReportInfo {
    public final int index;
    public final int count;
    public final int depth;
    public final ReportData pageParams, elementParams, extraParams;

    public PageReportInfo(int index, int count, int depth, ReportData pageParams, ReportData elementParams, ReportData extraParams) {
        this.index = index;
        this.count = count;
        this.depth = depth;
        this.pageParams = pageParams;
        this.elementParams = elementParams;
        this.extraParams = extraParams;
    }
}
