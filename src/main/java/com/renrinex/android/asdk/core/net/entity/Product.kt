/*
 * Serializable product record in which only id is required; each other text field defaults to
 * empty when absent.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val id: String,
    val name: String = "",
    val desc: String = "",
    val logo: String = "",
    val price: String = "",
    val unit: String = "",
    val symbol: String = ""
)
