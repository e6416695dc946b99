/*
 * Fails the listener with a new OrderVerifyFailedException carrying the order id, so the listener
 * can tell which order it concerns.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderVerifyFailedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

fun notifyOrderVerifyFailed(listener: PublicPurchaseListener, orderId: String){
    listener.onFailed(OrderVerifyFailedException(orderId))
}
