/*
 * Request body for fetching a pay list, carrying app, user, channel, timestamp and device details.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * appId, userId and packageNames serialize under snake_case keys.
 */
@Serializable
data class GetPayListReq(
    @SerialName("app_id") var appId: String,
    var ts: Long,
    @SerialName("user_id") var userId: String,
    var channel: String,
    var device: DeviceInfo,

    // 包名列表
    @SerialName("package_names")
    val packageNames: List<String>
)
