/*
 * Runs a purchase only after SDK initialization has succeeded, and triggers one retry of
 * initialization when it has not. If init already succeeded, the purchase runs inside the caller's
 * coroutine. Otherwise invoke hands off to ASDKManager.doInitContext. Its callback either launches
 * the purchase on Dispatchers.IO or reports failure to the listener on Dispatchers.Main, so the
 * outcome arrives outside this coroutine.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 购买前的初始化检查
 *
 * 在购买前检查初始化状态，未成功则触发重试初始化，
 * 成功后执行实际购买；失败则回调给开发者。
 *
 * @param listener 开发者购买监听器
 * @param orderId 订单号
 * @param productId 商品 ID
 * @param gameAccountUid 游戏账号 ID
 * @param context 调用上下文
 * @param params 透传参数
 */
class PurchaseAfterInit(
    val listener: PublicPurchaseListener,
    val orderId: String,
    val productId: String,
    val gameAccountUid: String,
    val context: Context,
    val params: String,
) {
    suspend fun invoke() {
        // initError is read only for logging; it may be null, which prints "null" in the message.
        if (!ASDKManager.isInitSuccess) {
            ASDKManager.log.info(
                "purchasing init error: " + ASDKManager.initError?.message + ", need retry init."
            )
            // 触发重试初始化
            ASDKManager.doInitContext { initResult ->
                ASDKManager.log.info("purchasing retry init result: $initResult")
                if (initResult) {
                    // 在 IO 调度器上执行购买
                    CoroutineScope(Dispatchers.IO).launch {
                        ASDKManager.purchaseProductAfterInitSuccess(
                            listener,
                            orderId,
                            productId,
                            gameAccountUid,
                            context,
                            params
                        )
                    }
                } else {
                    // 重试初始化失败，在主线程回调给开发者
                    ASDKManager.log.warn(
                        "purchasing retry init fail," +
                                ASDKManager.initError?.javaClass?.name + " " +
                                ASDKManager.initError?.message
                    )
                    // The failure is reported on the main dispatcher, where the listener is passed
                    // to NotInitializedPurchaseCoroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        NotInitializedPurchaseCoroutine(
                            listener
                        )
                    }
                }
            }
        } else {
            // SDK 已初始化成功，直接执行购买
            ASDKManager.purchaseProductAfterInitSuccess(
                listener,
                orderId,
                productId,
                gameAccountUid,
                context,
                params
            )
        }
    }
}
