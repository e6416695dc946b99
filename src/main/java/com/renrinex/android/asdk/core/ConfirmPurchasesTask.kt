/*
 * Confirms each stored purchase that needs confirmation, one by one, passing the same retry status
 * to every ASDKManager.confirm call.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.RetryStatus

private suspend fun ConfirmPurchasesTask(retryStatus: RetryStatus) {
    try {
        val database = PurchaseRepository.database
        // A missing database throws here and is handled like any other failure.
        require(database != null)
        val dao = database.purchaseDao()
        dao.listPurchasesNeedConfirm()
            .map {
                it.toPurchase()
            }.forEach {
                ASDKManager.confirm(it, retryStatus)
            }
    } catch (t: Throwable) {
        // Any failure stops the remaining confirmations and is reported once under the id "all".
        ASDKManager.log.warn("${retryStatus.name} confirmAllPurchases error. ${t.javaClass.name}", t.message)
        ReportEvents.reportStartConfirmPurchase("all", ASDKManager.channelHolder.getCurrentChannelId(), t)
    }
}
