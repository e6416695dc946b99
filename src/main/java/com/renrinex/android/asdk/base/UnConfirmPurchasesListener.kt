/*
 * Callback that receives the order ids of purchases found unconfirmed.
 */
package com.renrinex.android.asdk.base

interface UnConfirmPurchasesListener : ASDKPublic {
    fun onFound(orderIds: List<String>)
}
