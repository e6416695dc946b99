package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/**
 * 支付校验返回结果。
 */
@Serializable
internal class VerifyRsp(
    val retcode: Int,
    val errmsg: String? = null
)
