package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Description: 获取openInfo请求
 */
@Serializable
internal data class GetOpenInfoReq(
    /**
     * @Description: 请求id
     */
    @SerialName("request_id")
    val requestId: String
)
