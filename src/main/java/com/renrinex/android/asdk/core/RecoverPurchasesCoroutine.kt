/*
 * Rebuilds local records for orders that the channel returned but the local database lacks, then
 * retries confirming all purchases. It keeps the purchases whose ids have no database row and
 * queries the server for their order info, with up to ASDKManager.maxQueryTimes attempts. A found
 * order is confirmed at once when the server says payment failed; otherwise it is saved with a
 * status chosen from the verify flags. Missing orders and save errors are only reported, and
 * channels are refetched if any cached channel info was outdated.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.model.PurchaseStatus
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.net.entity.OrderStatus
import com.renrinex.android.asdk.core.report.getErrorCode
import com.renrinex.android.asdk.core.report.getErrorMessage
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.utils.RetryStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 找回本地数据库中缺失的订单:
 *   - 查询订单信息并写入数据库
 *   - 确认尚未确认的订单
 */
class RecoverPurchasesCoroutine(
    private val orderIds: List<String>,
    private val purchases: List<Purchase>,
    private val channel: PaymentChannel,
    private val scope: CoroutineScope,
) {
    suspend fun run() {
        val database = PurchaseRepository.database
        // require throws IllegalArgumentException when the repository has no database, so run
        // fails before any query.
        require(database != null)

        // collect list of purchases already saved to local database
        val dbPurchases = database.purchaseDao().listPurchasesByIds(orderIds)

        // collect list of purchases not found in local database
        val orderMap = HashMap<String, Purchase>()
        for (dbPurchase in dbPurchases) {
            // Keyed by orderId, so a duplicate id in the rows keeps the later one.
            orderMap[dbPurchase.orderId] = dbPurchase.toPurchase()
        }

        // Only purchases whose orderId has no database row go on to the server query.
        val purchasesWaitForQueryingOrderStatus = purchases.filter { purchase ->
            val notInDatabase = orderMap[purchase.orderId] == null
            if (notInDatabase) {
                ASDKManager.log.info(" MiGlobalPayChannel tryRecoverPurchases:${purchase.orderId}, dbPurchase not found")
            }
            notInDatabase
        }

        // query order info, waiting after each failed attempt
        var queryTime = 0
        var lastError: Throwable? = null
        var orderInfoMap: Map<String, OrderInfo>? = null

        // For example, with three queryIntervals and maxQueryTimes 5, failed attempts wait
        // intervals[0], [1], [2], [0], [1] in turn, because the modulo wraps the index. The wait
        // also follows the last failure, and a success breaks with orderInfoMap set. If
        // maxQueryTimes is zero or less, no query runs and the map stays null.
        while (queryTime < ASDKManager.maxQueryTimes) {
            try {
                orderInfoMap =
                    ASDKManager.batchQueryOrderInfo(purchasesWaitForQueryingOrderStatus.map { it.orderId })
                break
            } catch (e: Throwable) {
                ASDKManager.log.error("MiGlobalPayChannel query order info failed", e)
                val delayMs = ASDKManager.queryIntervals[queryTime % ASDKManager.queryIntervals.size]
                delay(delayMs.toLong())
                lastError = e
                queryTime++
            }
        }

        // every query attempt failed
        if (orderInfoMap == null) {
            ReportEvents.reportOrderRecover(
                "all", -1,
                "QueryOrderInfoFailed", lastError?.message ?: ""
            )
            // Nothing is saved or confirmed when every query fails; only lastError's message is
            // reported under the id "all".
            return
        }

        var channelInfoUpdateNeeded = false

        // rebuild local records from the queried order info
        for (purchase in purchasesWaitForQueryingOrderStatus) {
            // If can not find the order, report and skip it
            val orderInfo: OrderInfo? = orderInfoMap[purchase.orderId];
            if (orderInfo == null) {
                ReportEvents.reportOrderRecover(
                    purchase.orderId,
                    -1,
                    "OrderLocalOnly"
                )
                continue
            }
            // If order status is failed, just confirm the purchase
            if (orderInfo.status == OrderStatus.PayFailed) {
                // Confirmation is launched on the supplied scope and not awaited, so the report
                // below may run before it finishes.
                scope.launch {
                    ASDKManager.confirm(purchase, RetryStatus.Retry)
                }
                ReportEvents.reportOrderRecover(
                    purchase.orderId,
                    -1,
                    "SDKPaidButServerPayFailed"
                )
                continue
            }

            // Errors are caught per purchase, so one order that fails to save does not stop the
            // rest.
            try {
                val purchaseStatus: Int
                // purchaseStatus is NeedSubmitVerify only when the order's verifyStatus is 1 and the
                // cached channel info is missing or its verifyStatus is not 1; otherwise it is
                // VerifySubmitted.
                if (orderInfo.verifyStatus == 1) {
                    val channelInfo = ASDKManager.getChannelInfoById(channel.id)
                    if (channelInfo != null && channelInfo.verifyStatus == 1) {
                        purchaseStatus = PurchaseStatus.VerifySubmitted
                    } else {
                        // cached channel info missing or outdated: reload channels afterwards
                        purchaseStatus = PurchaseStatus.NeedSubmitVerify
                        channelInfoUpdateNeeded = true
                    }
                } else {
                    purchaseStatus = PurchaseStatus.VerifySubmitted
                }

                val dbPurchase = ASDKManager.fillPurchaseByOrderInfo(purchase, orderInfo, channel.id)
                PurchaseRepository.savePurchase(dbPurchase, purchaseStatus)

                ReportEvents.reportOrderRecover(
                    purchase.orderId, purchaseStatus,
                )

            } catch (e: Throwable) {
                ASDKManager.logError("rebuild order database failed.")
                ReportEvents.reportOrderRecover(
                    purchase.orderId, -1,
                    getErrorCode(e), getErrorMessage(e)
                )
            }
        }

        if (channelInfoUpdateNeeded) {
            // config!! throws NullPointerException if the config is null, after the records are
            // already saved.
            ASDKManager.fetchAndCreatePayChannel(ASDKManager.config!!, null)
        }

        // Runs after the loop, so rebuilt purchases are already in the database before all
        // purchases are confirmed.
        ASDKManager.confirmAllPurchases(RetryStatus.Retry)
    }
}
