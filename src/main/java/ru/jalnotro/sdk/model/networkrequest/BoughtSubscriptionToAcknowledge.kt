/*
 * Product entry mapped from JSON, with "id" stored as guid and "custom_id" stored as id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class BoughtSubscriptionToAcknowledge(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String,
)
