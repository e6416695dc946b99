/*
 * Resubmits every stored purchase whose status is NeedSubmitVerify. Each row is converted to a
 * Purchase and passed to ASDKManager.submitPurchase with RetryStatus.Retry. Purchases are
 * submitted one after another inside this suspend loop.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.model.PurchaseStatus
import com.renrinex.android.asdk.core.utils.RetryStatus

/**
 * 对于购买需要提交验证的交易，进行再提交验证
 * */
suspend fun resubmitVerifyCoroutine(){
    ASDKManager.log.info("resubmitNeedVerifyPurchases")
    val database = PurchaseRepository.database
    // Throws IllegalArgumentException if the repository database has not been set, before any
    // purchase is read.
    require(database != null)
    database.purchaseDao()
        .listPurchasesWithStatus(PurchaseStatus.NeedSubmitVerify)
        .map { it.toPurchase() }
        .forEach {
            // Results are ignored; once = false gives each purchase up to three attempts.
            ASDKManager.submitPurchase(it,RetryStatus.Retry, object :
                PublicPurchaseListener {
                    override fun onSucceed(orderId: String) {

                    }

                    override fun onFailed(error: Throwable) {

                    }

                }, once = false)
        }
}
