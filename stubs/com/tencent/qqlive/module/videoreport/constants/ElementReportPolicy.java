/*
 * Stand-in for DaTong's ElementReportPolicy (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the element report policy.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum ElementReportPolicy {
    REPORT_POLICY_ALL
}
