/*
 * Stand-in for DaTong's DefaultDataFormatter (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): passes the parameters through, leaving out null values.
 */
package com.tencent.qqlive.module.videoreport.dtreport.formatter;

import com.tencent.qqlive.module.videoreport.utils.DataFormatter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultDataFormatter implements DataFormatter {
    @Override
    public Map<String, Object> format(String eventKey, Map<String, Object> params) {
        Map<String, Object> formatted = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                formatted.put(entry.getKey(), entry.getValue());
            }
        }
        return formatted;
    }
}
