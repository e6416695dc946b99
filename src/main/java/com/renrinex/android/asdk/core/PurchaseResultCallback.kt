/*
 * Adapts a payment channel's callback to a suspended coroutine. Success resumes with the purchase,
 * and failure resumes with null after telling the public listener on the main thread. Both paths
 * report the payment result for the constructor's order and product ids.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.thread.HandlerManager
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class PurchaseResultCallback(
    private val channelId: Long?,
    private val orderId: String,
    private val productId: String,
    private val continuation: CancellableContinuation<Purchase?>,
    private val listener: PublicPurchaseListener,
) : PaymentCallback {

    override fun onSuccess(purchase: Purchase) {
        ASDKManager.log.info("channel $channelId pay success, ${purchase.orderId}")
        // The reported channel id is read from the channel holder at callback time, not taken from
        // the channelId field logged above.
        ReportEvents.reportPaymentResult(orderId, productId, ASDKManager.channelHolder.getCurrentChannelId(), null)
        continuation.resume(purchase)
    }

    override fun onFailed(error: Throwable) {
        ASDKManager.log.warn("channel $channelId pay fail:${error.javaClass.name}, msg: ${error.message}.")
        // Posted to the main handler, so the listener may run after the continuation has already
        // resumed with null.
        HandlerManager.getMainHandler().post {
            listener.onFailed(error)
        }

        ReportEvents.reportPaymentResult(
            orderId, productId, ASDKManager.channelHolder.getCurrentChannelId(), error
        )
        continuation.resume(null)
    }
}
