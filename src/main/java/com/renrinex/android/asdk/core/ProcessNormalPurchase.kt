package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.utils.RetryStatus

/**
 * Submits with Normal status; resubmission of stored purchases uses Retry.
 */
suspend fun processNormalPurchase(info: Purchase){
    ASDKManager.submitPurchaseForVerify(info,RetryStatus.Normal)
}
