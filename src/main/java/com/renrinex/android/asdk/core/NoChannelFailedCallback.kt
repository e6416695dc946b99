/*
 * Fails the listener with the shared NoAvailablePaymentChannelException instance, which behaves
 * the same as notifyNoChannelFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.PublicPurchaseListener

fun notifyNoChannelFailedCallback(listener: PublicPurchaseListener){
    listener.onFailed(NoAvailablePaymentChannelException)
}
