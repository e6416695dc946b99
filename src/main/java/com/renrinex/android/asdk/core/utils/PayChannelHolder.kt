package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The channels of the pay list that init kept, the instances built for them, and the one the
 * current purchase uses.
 */
class PayChannelHolder {
    val logger = LoggerFactory.getLogger("PayChannelHolderLog")

    @Volatile
    var currentChannelInfo: PayChannelInfo? = null

    /**
     * True once a store family (RuStore, JalnoTro, Huawei or Mi) was kept; such a family pays
     * through its first channel without asking.
     */
    @Volatile
    var isStoreChannel = false

    val payChannelInfos: MutableList<PayChannelInfo> = CopyOnWriteArrayList()

    val channels: MutableMap<Long, PaymentChannel> = ConcurrentHashMap()

    fun getChannel(id: Long?): PaymentChannel? = id?.let { channels[it] }

    /**
     * The current channel id as reports send it, empty when none is chosen.
     */
    fun getCurrentChannelId(): String = currentChannelInfo?.id?.toString() ?: ""

    fun selectChannel(index: Int) {
        currentChannelInfo = payChannelInfos.getOrNull(index)
        logger.info("select channel index: $index, id: ${currentChannelInfo?.id}")
    }

    companion object {
        /**
         * Keeps a store family: the holder is marked as such and its first channel becomes the
         * current one. Returns the list unchanged.
         */
        @JvmStatic
        fun filterChannels(holder: PayChannelHolder, list: List<PayChannelInfo>): List<PayChannelInfo> {
            holder.isStoreChannel = true
            holder.currentChannelInfo = list.firstOrNull()
            return list
        }
    }
}
