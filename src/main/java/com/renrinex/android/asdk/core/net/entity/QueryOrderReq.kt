/*
 * Request payload for querying orders, serialized with snake_case keys for the order ids, app id
 * and order type.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class QueryOrderReq(
    @SerialName("order_id")
    val orderId: List<String>,
    @SerialName("app_id")
    val appId: String,
    val channel: String,
    val ts: Long,
    val device: DeviceInfo,
    @SerialName("order_type")
    val orderType: Int = 0
)
