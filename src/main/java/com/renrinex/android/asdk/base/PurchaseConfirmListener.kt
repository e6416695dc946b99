/*
 * Callback for confirming a purchase, reporting the purchase id or the error.
 */
package com.renrinex.android.asdk.base

interface PurchaseConfirmListener : ASDKPublic {
    fun onSucceed(purchaseId: String)

    fun onFailed(error: Throwable)
}
