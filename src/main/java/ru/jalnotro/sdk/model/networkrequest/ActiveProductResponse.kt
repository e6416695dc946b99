/*
 * Internal product model with the same key mapping: "id" becomes guid, and "custom_id" becomes id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

internal data class ActiveProductResponse(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String
)
