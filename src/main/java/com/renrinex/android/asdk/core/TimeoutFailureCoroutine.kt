/*
 * Reports an order timeout for one product by passing an OrderHandleTimeoutException built from
 * productId to the listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderHandleTimeoutException
import com.renrinex.android.asdk.base.PublicPurchaseListener

class TimeoutFailureCoroutine(val listener: PublicPurchaseListener, val productId: String) {
    fun run() {
        listener.onFailed(OrderHandleTimeoutException(this.productId))
    }
}
