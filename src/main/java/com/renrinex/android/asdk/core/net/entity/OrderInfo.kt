/*
 * Carries one order record decoded by kotlinx.serialization from snake_case JSON keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Only orderId and status lack defaults, so JSON missing either key fails to decode.
 */
@Serializable
data class OrderInfo(
    @SerialName("order_id")
    val orderId: String,
    val status: Int,
    @SerialName("verify_status")
    val verifyStatus: Int = 0,
    @SerialName("deliver_status")
    val deliverStatus: Int = 0,
    @SerialName("user_id")
    val userId: String = "",
    @SerialName("prod_id")
    val productId: String = "",
)
