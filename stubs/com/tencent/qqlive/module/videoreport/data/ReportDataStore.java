/*
 * Stand-in for DaTong's ReportDataStore (Tencent's videoreport SDK; this package has no file in the
 * project and no registry serves it): holds the parameters of the element last collected.
 */
package com.tencent.qqlive.module.videoreport.data;

import java.util.Map;

public final class ReportDataStore {
    public static final ReportData elementData = new ReportData();

    private ReportDataStore() {
    }

    public static void setElementParams(Map<String, Object> params) {
        synchronized (elementData) {
            elementData.params.clear();
            if (params != null) {
                elementData.params.putAll(params);
            }
        }
    }
}
