/*
 * Reschedules a verify-outflow retry task on the main handler one minute after each failure, for
 * at most ten retries; success does nothing.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

class VerifyOutflowRetryListener(private val task: ASDKManager.VerifyOutflowRetryTask) :
    PublicPurchaseListener {
    override fun onSucceed(orderId: String) {

    }

    override fun onFailed(error: Throwable) {
        if (task.retryCount < 10) {
            ASDKManager.mainHandler.postDelayed(task, 60000)
            task.retryCount++
        }
    }
}
