package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo

/**
 * The pay channels of this init: the server's entries kept after filtering, the channel objects
 * built from them by id, and the entry chosen for the current purchase.
 */
class PayChannelHolder {
    val logger = LoggerFactory.getLogger("PayChannelHolder")

    /** The entry used by the next order; null until one is chosen. */
    @Volatile
    var currentChannelInfo: PayChannelInfo? = null

    /** The server's entries of the chosen channel family, in the server's order. */
    val filteredChannels: MutableList<PayChannelInfo> = java.util.Collections.synchronizedList(ArrayList())

    /** The same list as [filteredChannels]. */
    val payChannelInfos: MutableList<PayChannelInfo>
        get() = filteredChannels

    /** Built channels by channel id. */
    val channels: MutableMap<Long, PaymentChannel> = java.util.concurrent.ConcurrentHashMap()

    /**
     * True when a store family (RuStore, JalnoTro, Huawei, Mi) was chosen: its first entry is the
     * current channel for every purchase, and no picker is shown.
     */
    @Volatile
    var isRuStoreOrJalnoTroChannel = false

    fun getChannel(id: Long): PaymentChannel? = channels[id]

    /** The current channel id as text, or "" when none is chosen. */
    fun getCurrentChannelId(): String = currentChannelInfo?.id?.toString() ?: ""

    /** Makes entry [index] of [filteredChannels] current. */
    fun selectChannel(index: Int) {
        currentChannelInfo = filteredChannels.getOrNull(index)
        logger.info("select channel $index: ${currentChannelInfo?.id}")
    }

    companion object {
        /**
         * Marks a store family: the holder keeps its first entry as the current channel.
         * Returns the list unchanged.
         */
        fun filterChannels(holder: PayChannelHolder, list: List<PayChannelInfo>): List<PayChannelInfo> {
            holder.isRuStoreOrJalnoTroChannel = true
            holder.currentChannelInfo = list.firstOrNull()
            return list
        }
    }
}
