/*
 * Reports an order timeout by passing an OrderHandleTimeoutException built from orderId to the
 * listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderHandleTimeoutException
import com.renrinex.android.asdk.base.PublicPurchaseListener

class TimeoutFailureCoroutine(val listener: PublicPurchaseListener, val orderId: String) {
    fun run() {
        listener.onFailed(OrderHandleTimeoutException(this.orderId))
    }
}
