/*
 * Stand-in for DaTong's ExposePolicy (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the exposure-report policy of an element or page.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum ExposePolicy {
    REPORT_FIRST, REPORT_NONE
}
