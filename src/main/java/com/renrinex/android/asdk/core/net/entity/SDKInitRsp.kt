package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 初始化请求返回的数据
 */
@Serializable
data class SDKInitRsp(
    @SerialName("retcode") val retcode: Int = -1,
    @SerialName("errmsg") val errmsg: String? = null,
    @SerialName("encryption") val encryption: Encryption? = null,
    @SerialName("hosts") val hosts: Hosts? = null,
    @SerialName("package_names") val packageNames: List<String>? = emptyList<String>(),
    @SerialName("login_method") val loginMethodList: List<LoginMethod>? = emptyList()

)
