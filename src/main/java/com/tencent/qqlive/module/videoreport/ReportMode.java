/*
 * A deprecated empty interface that declares no members.
 */
package com.tencent.qqlive.module.videoreport;

@Deprecated
public interface ReportMode {
}
