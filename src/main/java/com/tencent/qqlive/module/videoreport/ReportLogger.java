/*
 * An empty interface with no declared methods.
 */
package com.tencent.qqlive.module.videoreport;

public  interface ReportLogger {
}
