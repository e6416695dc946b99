/*
 * Stand-in for DaTong's ClickPolicy (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the click-report policy of an element.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum ClickPolicy {
    REPORT_ALL, REPORT_NONE
}
