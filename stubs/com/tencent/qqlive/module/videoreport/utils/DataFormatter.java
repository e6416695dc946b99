/*
 * Stand-in for DaTong's DataFormatter (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): shapes the parameters of an event before the listeners get it.
 */
package com.tencent.qqlive.module.videoreport.utils;

import java.util.Map;

public interface DataFormatter {
    Map<String, Object> format(String eventKey, Map<String, Object> params);
}
