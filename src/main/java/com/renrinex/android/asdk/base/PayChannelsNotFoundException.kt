/*
 * Raised for an unknown payment channel id, a Long shown in the message.
 */
package com.renrinex.android.asdk.base

class PayChannelsNotFoundException(private val channelId: Long)
    : ASDKException("payChannelId '$channelId' is not existing.")
