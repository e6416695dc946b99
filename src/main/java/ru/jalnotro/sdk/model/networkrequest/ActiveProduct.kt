/*
 * Holds a product read from JSON, where the key "id" fills guid and "custom_id" fills id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class ActiveProduct(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String,
)
