/*
 * Stand-in for DaTong's ClickPolicy under its obfuscated name (the class name is
 * kept as its callers spell it); its values are ClickPolicy's.
 * (Tencent's videoreport SDK: this package has no file in the project, and no registry serves it.)
 */
package com.tencent.qqlive.module.videoreport.constants;

public final class O8u3007oO8u300788 {
    public static final ClickPolicy REPORT_ALL = ClickPolicy.REPORT_ALL;

    private O8u3007oO8u300788() {
    }
}
