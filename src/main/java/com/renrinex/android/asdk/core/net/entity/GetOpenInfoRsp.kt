/*
 * Holds a serialized response's return code, error message and two optional info objects.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing open_info or user_info keys decode as null.
 */
@Serializable
data class GetOpenInfoRsp(
    val retcode: Int,
    val errmsg: String,
    @SerialName("open_info") val openInfo: OpenInfo? = null,
    @SerialName("user_info") val userInfo: UserInfo? = null,
)
