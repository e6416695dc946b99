/*
 * Stand-in for DaTong's ReportEvent (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): one event handed to the report listeners, with a mutable parameter map.
 */
package com.tencent.qqlive.module.videoreport.common;

import java.util.Map;

public final class ReportEvent {
    private final String key;
    private final Map params;

    public ReportEvent(String key, Map params) {
        this.key = key;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public Map getParams() {
        return params;
    }
}
