/*
 * Bridges a purchase-confirm callback back into a suspended coroutine. Both outcomes report the
 * confirm result and then resume the waiting continuation with Unit, so the caller continues
 * whether confirmation failed or succeeded.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.RetryStatus
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/** Confirm Purchase listener for SDK confirm a purchase. **/
class ConfirmPurchaseListener(
    private val purchase: Purchase,
    private val status: RetryStatus,
    private val continuation: CancellableContinuation<Unit>,
) : PurchaseConfirmListener {

    /**
     * The continuation resumes normally rather than with an exception, so the caller cannot tell
     * failure from success by how it resumes.
     */
    override fun onFailed(throwable: Throwable) {
        ASDKManager.logError("${status.name} sdk confirm purchase: ${purchase.orderId} failed", throwable)
        ReportEvents.reportConfirmPurchase(purchase, status, throwable)
        continuation.resume(Unit)
    }

    override fun onSucceed(orderId: String) {
        // The continuation is resumed from invokeOnCompletion, so it runs once this job ends even
        // if the database write throws; that write's failure is only logged, and the result is
        // still reported as a success.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                PurchaseRepository.confirmPurchase(purchase);
            } catch (t: Throwable) {
                ASDKManager.logError("${status.name} markPurchaseAsSDKConfirmed, failed", t)
            }
            ReportEvents.reportConfirmPurchase(purchase, status, null)
            ASDKManager.log.info("${status.name} sdk confirmed purchase: $orderId success.")
        }.invokeOnCompletion { continuation.resume(Unit) }
    }
}
