package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/**
 * Description: 获取配置请求
 */
@Serializable
internal class GetConfigReq(
    /**
     * @Description: 关键字
     */
    val keyword: String = ""
)
