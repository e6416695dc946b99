/*
 * Stand-in for DaTong's DefaultLogger (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the logger the configuration carries; VideoReportLog writes the messages.
 */
package com.tencent.qqlive.module.videoreport.inner;

import com.tencent.qqlive.module.videoreport.ReportLogger;

public final class DefaultLogger implements ReportLogger {
}
