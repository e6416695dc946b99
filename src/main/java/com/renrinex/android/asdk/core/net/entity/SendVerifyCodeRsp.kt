/*
 * Decoded reply with retcode and errmsg; both keys are required, since neither has a default.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendVerifyCodeRsp(
    @SerialName("retcode") val retcode: Int,
    @SerialName("errmsg") val errmsg: String,
)
