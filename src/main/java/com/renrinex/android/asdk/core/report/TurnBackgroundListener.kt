/*
 * Lifecycle listener that posts a turn_background event through ReportEvents each time
 * onStateChanged is called.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager

/**
 * 切换到后台事件
 */
class TurnBackgroundListener : ASDKAppLifecycleManager.StateListener {
    override fun onStateChanged(isForeground: Boolean) {
        ReportEvents.sendTurnBackgroundEvent()
    }
}
