/*
 * Response form of an order, with the same three JSON keys as PurchaseOrder and the same false
 * default for isTest.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseOrderResponse(
    @SerializedName("id") val id: String,
    @SerializedName("token") val token: String,
    @SerializedName("is_test") val isTest: Boolean = false
)
