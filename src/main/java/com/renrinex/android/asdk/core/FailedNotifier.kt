/*
 * Forwards the error unchanged to the listener's onFailed, with no wrapping or logging.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener

fun notifyFailed(listener: PublicPurchaseListener, error: Throwable){
    listener.onFailed(error)
}
