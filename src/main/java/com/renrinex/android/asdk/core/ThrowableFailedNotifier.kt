/*
 * Passes the throwable straight to the listener's onFailed, the same as notifyFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

fun notifyThrowableFailed(listener: PublicPurchaseListener, error: Throwable){
    listener.onFailed(error)
}
