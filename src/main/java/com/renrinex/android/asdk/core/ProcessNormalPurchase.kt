/*
 * Submits a purchase with RetryStatus.Normal through ASDKManager.submitPurchase. Its listener only
 * logs the outcome, so no caller receives the result.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.utils.RetryStatus

suspend fun processNormalPurchase(info: Purchase){
    ASDKManager.submitPurchase(info, RetryStatus.Normal, object : PublicPurchaseListener {
        override fun onSucceed(orderId: String) {
            ASDKManager.log.info("submit purchase succeed: $orderId")
        }

        override fun onFailed(error: Throwable) {
            // Logs info.orderId because onFailed receives only the error and no order id.
            ASDKManager.log.warn("submit purchase failed: ${info.orderId}", error)
        }
    }, false)
}
