/*
 * Holds the Application read from ASDKManager.app when the object is first accessed.
 */
package com.renrinex.android.asdk.core.report

import android.app.Application

import com.renrinex.android.asdk.core.ASDKManager

/**
 * Report 组件的上下文
 */
internal object ReportContext {
    val app: Application = ASDKManager.app
}
