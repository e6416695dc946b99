/*
 * Gson payload for a subscription purchase awaiting acknowledgement; the token is read from and
 * written to the JSON key "id", and the user parameters may be null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.PurchaseUserParams

data class SubscriptionToAcknowledge(
    @SerializedName("id")
    val token: String,
    @SerializedName("subscription")
    val subscription: BoughtSubscriptionToAcknowledge,
    @SerializedName("order")
    val order: PurchaseOrder,
    @SerializedName("purchase_user_params")
    val purchaseUserParams: PurchaseUserParams?,
)
