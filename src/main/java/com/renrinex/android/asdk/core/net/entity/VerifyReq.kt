package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 支付校验请求参数
 */
@Serializable
internal data class VerifyReq(
    @SerialName(value = "order_id")
    val orderId: String,
    @SerialName(value = "ch_order_id")
    val channelOrderId: String,
    @SerialName(value = "in_app_signature")
    val inAppSignature: String,
    @SerialName(value = "in_app_purchase_data")
    val inAppPurchaseData: String
)
