/*
 * Decodes an order-query reply: status code, message, and orders, with an empty list when info is
 * absent.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class QueryOrderRsp(
    val retcode: Int,
    val errmsg: String,
    val info: List<OrderInfo> = listOf(),
)
