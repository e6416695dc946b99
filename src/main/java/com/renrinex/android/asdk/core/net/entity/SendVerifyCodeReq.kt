/*
 * Request body with a login ID and a mail address, serialized under the keys login_id and mail.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendVerifyCodeReq(
    @SerialName("login_id") val loginId: String,
    @SerialName("mail") val mail: String,

    )
