/*
 * Like the non-retry notifier, run passes the purchase's order id to the listener's onSucceed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase

class NotifyPurchaseSucceededRetryCoroutine(
    private val listener: PublicPurchaseListener,
    private val purchase: Purchase,
) {
    suspend fun run() {
        listener.onSucceed(purchase.orderId)
    }
}
