package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

/**
 * Description: 获取配置应答
 */
@Serializable
internal data class GetConfigRsp(
    /**
     * @Description: 错误码
     */
    val retcode: Int = -1,
    /**
     * @Description: 错误信息
     */
    val errmsg: String = "",
    /**
     * @Description: 动态配置
     */
    val config: Map<String, String>? = mapOf(),
    /**
     * @Description: 时间戳
     */
    val timestamp: Int = 0,
)
