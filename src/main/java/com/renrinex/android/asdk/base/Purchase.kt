/*
 * Immutable record of a finished payment, built from a Payment together with the token, order id
 * and extra data returned by the channel. Its text form starts with the creation time, formatted
 * through the value returned by DateFormats.dateFormat.get().
 */
package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.utils.DateFormats

class Purchase(
    /* 订单号 */val orderId: String,
    /* 商品Id */val productId: String,
    /* 用户Id */val userId: String,
    /* 商品价格 */val price: String,
    /**
     * 凭证
     */
    val token: String,
    /**
     * 支付渠道编号
     */
    val channelId: Long,
    val channelOrderId: String,
    val status: Int = 0,
    val confirmStatus: Int = 0,
    val channelExtraData: String?,
    val createTime: Long
) : ASDKPublic {

    /**
     * Leaves out orderId, channelId, status and confirmStatus; the first line is createTime
     * formatted as a date.
     */
    override fun toString(): String =
        "${DateFormats.dateFormat.get().format(createTime)}" +
        "\nproductId:$productId, price:$price" +
        "\nuserId:$userId" +
        "\ntoken:$token" +
        "\nchannelOrderId:$channelOrderId" +
        "\nchannelExtraData:${channelExtraData}"

    companion object {

        /**
         * Copies the order, product, user, price and channel id from the payment, leaves status
         * and confirmStatus at their default of 0, and sets createTime to the current epoch
         * milliseconds.
         */
        fun create(newPayment: Payment, token: String, channelOrderId: String, extraData: String?): Purchase {
            // Arguments must be named from channelExtraData onward, because the defaulted status
            // fields come before it.
            return Purchase(
                newPayment.orderId,
                newPayment.productId,
                newPayment.userId,
                newPayment.price,
                token,
                newPayment.channelId,
                channelOrderId,
                channelExtraData = extraData,
                createTime = System.currentTimeMillis()
            )
        }
    }

}
