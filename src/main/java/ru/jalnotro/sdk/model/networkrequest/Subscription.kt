/*
 * Smaller subscription model with only the custom_id, id and name keys, which map to id, guid and
 * name as in RawSubscription.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName(value = "custom_id") val id: String,
    @SerializedName(value = "id") val guid: String,
    @SerializedName(value = "name") val name: String
)
