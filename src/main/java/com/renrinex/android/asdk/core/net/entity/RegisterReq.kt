/*
 * Serializable registration request; loginId and verifyCode are written to JSON as login_id and
 * verify_code.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterReq(
    @SerialName("login_id") val loginId: String,
    val mail: String,
    @SerialName("verify_code") val verifyCode: String,
    val password: String,
)
