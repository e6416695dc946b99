/*
 * Plain integer constants, not an enum, marking a payment verification request's send state.
 */
package com.renrinex.android.asdk.core.net.entity

/**
 * 支付校验发送状态
 */
internal object VerifyStatus {
    const val Default = 0
    const val NOT_SENT = 1
    const val SENT = 2
}
