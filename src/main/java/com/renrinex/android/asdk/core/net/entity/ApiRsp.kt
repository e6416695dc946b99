/*
 * Serializable envelope holding a numeric retcode, an errmsg and a data string.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class ApiRsp(
    val retcode: Int,
    val errmsg: String,
    val data: String
)
