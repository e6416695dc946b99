/*
 * Stand-in for DaTong's EndExposePolicy (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the end-of-exposure report policy.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum EndExposePolicy {
    REPORT_NONE
}
