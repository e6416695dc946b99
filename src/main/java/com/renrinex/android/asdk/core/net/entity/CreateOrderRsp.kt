/*
 * Holds the server's reply to an order-creation request, decoded by kotlinx.serialization from a
 * result code, message and snake_case order fields.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The order fields default to null, so a reply that leaves them out still decodes.
 */
@Serializable
data class CreateOrderRsp (
    val retcode: Int,
    val errmsg: String,
    @SerialName("order_id") val orderId: String? = null,
    @SerialName("price") val price: String? = null,
    @SerialName("pay_url") val payUrl: String? = null,
    @SerialName("prod_id") val prodId: String? = null,
)
