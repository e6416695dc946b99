/*
 * Decoded login response: a missing user key yields null, while a missing retcode, errmsg or token
 * makes decoding fail.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class LoginRsp(
    val retcode: Int,
    val errmsg: String,
    val user: UserInfo? = null,
    val token: String,
)
