/*
 * Confirms all stored purchases with retry status, deferred through ASDKManager.runAfterInit.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.utils.RetryStatus

object ConfirmPurchasesJob {
    suspend fun run(){
        ASDKManager.runAfterInit {
            ASDKManager.confirmAllPurchases(RetryStatus.Retry)
        }
    }
}
