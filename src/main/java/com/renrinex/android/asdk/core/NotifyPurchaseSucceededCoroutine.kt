/*
 * When run is called, passes the purchase's order id to the public listener's onSucceed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase

/**
 * Notify purchase succeeded.
 */
class NotifyPurchaseSucceededCoroutine(
    private val listener: PublicPurchaseListener,
    private val purchase: Purchase
) {
    suspend fun run() {
        listener.onSucceed(purchase.orderId)
    }
}
