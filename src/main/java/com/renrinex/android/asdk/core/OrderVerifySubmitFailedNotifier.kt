/*
 * Fails the listener with a new OrderVerifySubmitFailedException built from the order id, creating
 * one exception instance per call.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.OrderVerifySubmitFailedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

fun notifyOrderVerifySubmitFailed(listener: PublicPurchaseListener, orderId: String){
    listener.onFailed(OrderVerifySubmitFailedException(orderId))
}
