/*
 * User profile of five strings, with open_id read into openId; any key missing when decoded
 * becomes an empty string.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    @SerialName("open_id")
    val openId: String = "",
    val logo: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
)
