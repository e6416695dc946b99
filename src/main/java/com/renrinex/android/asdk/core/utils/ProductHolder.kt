package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.core.net.entity.Product
import java.util.concurrent.ConcurrentHashMap

/**
 * The products the server sent, per payment channel id (0 when no channel was chosen yet). A new
 * list for a channel replaces the old one.
 */
class ProductHolder {
    private val products = ConcurrentHashMap<Long, Map<String, Product>>()

    fun save(list: List<Product>, channelId: Long = 0L) {
        products[channelId] = list.associateBy { it.id }
    }

    fun getProduct(id: String, channelId: Long): Product? = products[channelId]?.get(id)
}
