/*
 * Serializable request for products by one or more IDs under a single pay channel, encoded with
 * snake_case JSON keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetProductReq(
    @SerialName("prod_id") val prodId: List<String>,
    @SerialName("pay_channel_id") val payChannelId: Long
)
