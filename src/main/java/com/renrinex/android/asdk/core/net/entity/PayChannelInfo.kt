package com.renrinex.android.asdk.core.net.entity

import com.renrinex.android.asdk.channel.web.WebChannel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @Description: current pay channel
 */
@Serializable
data class PayChannelInfo(
    val id: Long = 0, // channel id
    val name: String = "", // channel name
    val desc: String = "", // channel description
    val icon: String = "", // channel icon
    @SerialName("init_params")
    val initParams: Map<String, String>? = null,// 支付渠道初始化需要的额外参数
    @SerialName("class_name")
    val className: String = WebChannel::class.java.name, // 支付渠道完整路径类名
    @SerialName("verify_status")
    val verifyStatus: Int = 0 // 订单验签状态：0 成功，其他是失败原因
)
