/*
 * Decodes a registration reply; retcode and errmsg have no defaults, so both must be present.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRsp(
    val retcode: Int,
    val errmsg: String,
)
