package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.core.net.entity.Product
import java.util.concurrent.ConcurrentHashMap

/**
 * Products fetched from the server, by channel id and then product id. A new fetch for a channel
 * replaces that channel's products.
 */
class ProductHolder {
    private val products = ConcurrentHashMap<Long, Map<String, Product>>()

    fun getProduct(id: String, channelId: Long): Product? = products[channelId]?.get(id)

    fun save(list: List<Product>, channelId: Long = 0L) {
        products[channelId] = list.associateBy { it.id }
    }
}
