/*
 * Serializable response listing pay channels; fields missing from the JSON fall back to defaults,
 * with retcode -1.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetPayListRsp(val retcode: Int = -1, val errmsg: String = "", val channels: List<PayChannelInfo>? = emptyList())
