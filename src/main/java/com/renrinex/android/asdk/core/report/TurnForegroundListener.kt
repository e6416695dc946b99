/*
 * Lifecycle listener that posts a turn_foreground event through ReportEvents each time
 * onStateChanged is called.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager

/**
 * 上报切换到前台事件
 */
class TurnForegroundListener: ASDKAppLifecycleManager.StateListener {
    override fun onStateChanged(isForeground: Boolean) {
        ReportEvents.sendTurnForegroundEvent()
    }
}
