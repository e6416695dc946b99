/*
 * Serializable holder of key and signature strings under snake_case keys; each field defaults to
 * empty, so input without a key still decodes.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Encryption(
    @SerialName("private_key")
    val privateKey: String = "",
    @SerialName("apk_sign")
    val apkSign: String = "",
    @SerialName("debug_apk_sign")
    val debugApkSign: String = ""
)
