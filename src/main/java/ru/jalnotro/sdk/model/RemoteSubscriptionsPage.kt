/*
 * Cursor-paged Gson response holding RawSubscription entries; the results list and both cursors
 * may be null after deserialization.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.networkrequest.RawSubscription

internal data class RemoteSubscriptionsPage(
    @SerializedName("results") val results: List<RawSubscription>?,
    @SerializedName("previous_cursor") val prevCursor: String?,
    @SerializedName("next_cursor") val nextCursor: String?,
)
