/*
 * A final class with no members, so it cannot be subclassed.
 */
package com.tencent.qqlive.module.videoreport;

public final class ReportHelper {
}
