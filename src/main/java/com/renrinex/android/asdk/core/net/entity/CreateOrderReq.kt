/*
 * Bundles app, user, zone, order, product, device and payment-channel fields into one serializable
 * value, with snake_case keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderReq(
    @SerialName("app_id")
    val appId: String,
    val ts: Long,
    @SerialName("user_id")
    val userId: String,
    @SerialName("zone_id")
    val zoneId: String,
    @SerialName("order_id")
    val orderId: String,
    val price: String,
    @SerialName("prod_id")
    val prodId: String,
    @SerialName("prod_name")
    val prodName: String,
    @SerialName("prod_desc")
    val prodDesc: String,
    val device: DeviceInfo,
    @SerialName("pay_channel_id")
    val payChannelId: Long,
    @SerialName("ext_info")
    val extInfo: String,
    val channel: String,
)
