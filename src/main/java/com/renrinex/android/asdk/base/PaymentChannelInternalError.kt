/*
 * Channel failure whose cause is overridden as non-null, so callers get a Throwable without a null
 * check.
 */
package com.renrinex.android.asdk.base

class PaymentChannelInternalError(private val channelId: Long, override val cause: Throwable)
    : ASDKException("Channel $channelId internal error", cause)
