/*
 * Supplies a raw, untyped Map of parameters through its single method.
 */
package com.tencent.qqlive.module.videoreport;

import java.util.Map;

public interface ParamsProvider {
    Map getParams();
}
