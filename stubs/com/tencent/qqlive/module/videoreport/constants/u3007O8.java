/*
 * Stand-in for DaTong's ExposePolicy under its obfuscated name (the class name is
 * kept as its callers spell it); its values are ExposePolicy's.
 * (Tencent's videoreport SDK: this package has no file in the project, and no registry serves it.)
 */
package com.tencent.qqlive.module.videoreport.constants;

public final class u3007O8 {
    public static final ExposePolicy REPORT_FIRST = ExposePolicy.REPORT_FIRST;

    private u3007O8() {
    }
}
