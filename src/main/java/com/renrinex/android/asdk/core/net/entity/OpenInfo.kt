/*
 * Holds token and identifier fields decoded by kotlinx.serialization from snake_case JSON keys.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * All fields have defaults, so missing keys decode as empty strings or zero.
 */
@Serializable
data class OpenInfo(
    @SerialName("open_id")
    val openId: String = "",
    @SerialName("access_token")
    val accessToken: String = "",
    val expires: Int = 0,
    @SerialName("refresh_token")
    val refreshToken: String = "",
    @SerialName("union_id")
    val unionId: String = "",
)
