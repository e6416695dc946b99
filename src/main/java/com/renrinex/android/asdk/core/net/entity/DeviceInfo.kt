/*
 * Serializable device and login record; four properties use snake_case keys via SerialName, and
 * the others keep their own names.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    var source: String,
    @SerialName("app_version") var appVersion: String,
    var mac: String,
    @SerialName("user_agent") var userAgent: String,
    @SerialName("channel_source") var channelSource: String,
    var remark: String,
    var imei: String,
    var mid: String,
    var guid: String,
    @SerialName("login_token") var loginToken: String,
) {
    companion object {
        /**
         * Shared all-empty instance; its properties are var, so a change made through one holder
         * shows up for every holder.
         */
        val EMPTY = DeviceInfo("", "", "", "", "", "", "", "", "", "")
    }
}
