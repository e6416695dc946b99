package com.renrinex.android.asdk.core.net.entity

/**
 * Plain Int constants, so nothing limits a status to these five values.
 */
object DeliverStatus {
    // 商品状态
    const val Default = 0  // 默认
    const val Processing = 1 // 处理中
    const val Delivering = 2 // 发货中
    const val Succeed = 3 // 成功
    const val Failed = 4 // 失败
}
