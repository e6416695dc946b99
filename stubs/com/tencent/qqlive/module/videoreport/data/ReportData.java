/*
 * Stand-in for DaTong's ReportData (Tencent's videoreport SDK; this package has no file in the
 * project and no registry serves it): the report id and parameters attached to a page or element.
 */
package com.tencent.qqlive.module.videoreport.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReportData {
    public String id;
    public final Map<String, Object> params = new LinkedHashMap<>();
}
