/*
 * Stand-in for DaTong's EndExposePolicy under its obfuscated name (the class name
 * is kept as its callers spell it); its values are EndExposePolicy's.
 * (Tencent's videoreport SDK: this package has no file in the project, and no registry serves it.)
 */
package com.tencent.qqlive.module.videoreport.constants;

public final class u3007Ooo {
    public static final EndExposePolicy REPORT_NONE = EndExposePolicy.REPORT_NONE;

    private u3007Ooo() {
    }
}
