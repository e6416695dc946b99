/*
 * Wraps a caller's PublicPurchaseListener for one product purchase and adds SDK bookkeeping around
 * each outcome. Both paths notify the wrapped listener first and report the result. They then
 * close the current DialogActivity, ask the active channel to check for purchases needing
 * recovery, and clear ASDKManager.currentPurchaseOrderId. On failure, a RuStore-not-installed
 * cause also shows a dialog using the stored context.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.PublicPurchaseListener
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException

/**
 * The orderId field is used only in onFailed, because onSucceed's own orderId parameter shadows
 * it.
 */
class PurchaseProductListener(
    private val listener: PublicPurchaseListener,
    private val productId: String,
    private val context: Context,
    private val orderId: String
) : PublicPurchaseListener{

    override fun onSucceed(orderId: String) {
        listener.onSucceed(orderId)
        // Reports the orderId passed to the callback, not the constructor field.
        ASDKManager.reportSuccess(orderId,productId, emptyList())
        ASDKManager.log.info("purchase success ${orderId}.")
        DialogActivity.closeCurrent()
        // Skipped when no channel is current or when getChannel returns null for its id.
        ASDKManager.channelHolder.currentChannelInfo?.apply {
            ASDKManager.channelHolder.getChannel(  this.id)?.checkPurchasesNeedRecover()
        }
        ASDKManager.currentPurchaseOrderId = ""
    }

    override fun onFailed(error: Throwable) {
        // Only a PaymentChannelInternalError wrapping RuStoreNotInstalledException shows the
        // dialog, and the listener is still notified afterwards.
        if (error is PaymentChannelInternalError && error.cause is RuStoreNotInstalledException) {
            ASDKManager.showRuStoreNotInstalledDialog(context)
        }
        listener.onFailed(error)

        ASDKManager.log.info("purchase error ${error.javaClass.name} ${error.message}.")

        DialogActivity.closeCurrent()
        // A failure carries no order id, so the one given at construction is reported.
        ASDKManager.reportPurchaseFailed(orderId,productId,error)
        ASDKManager.channelHolder.currentChannelInfo?.apply {
            ASDKManager.channelHolder.getChannel(  this.id)?.checkPurchasesNeedRecover()
        }

        ASDKManager.currentPurchaseOrderId = ""
    }
}
