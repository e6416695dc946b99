package com.renrinex.android.asdk.core.report.datong

/**
 * The DaTong report listener under the name ASDKManager uses.
 */
typealias DatongReportListener = DatongEventReporter
