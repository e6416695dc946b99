package com.renrinex.android.asdk.base

/**
 * The channel named by the server could not be built; -1 when no channel could be picked at all.
 */
class PayChannelCreateFailed(private val channelId: Long)
    : ASDKException("payChannel '$channelId' create failed.")
