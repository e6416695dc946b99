/*
 * Stand-in for DaTong's report listener under its obfuscated names (kept as its
 * callers spell them): receives every event VideoReportInner reports.
 * (Tencent's videoreport SDK: this package has no file in the project, and no registry serves it.)
 */
package com.tencent.qqlive.module.videoreport.common;

public interface u3007O8 {
    void O8〇oO8〇88(ReportEvent event);
}
