/*
 * One Gson-mapped page of products; the results list and both cursors are nullable, so each may be
 * absent.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName

internal data class RemoteMarketProductsPage(
    @SerializedName("results") val results: List<RemoteMarketProduct>?,
    @SerializedName("previous_cursor") val prevCursor: String?,
    @SerializedName("next_cursor") val nextCursor: String?,
)
