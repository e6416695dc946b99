/*
 * An empty interface that declares no methods.
 */
package com.tencent.qqlive.module.videoreport;

public interface ReportCallback {
}
