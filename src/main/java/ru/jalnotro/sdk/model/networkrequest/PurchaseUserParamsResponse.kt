/*
 * Reads account_id and profile_id from JSON; each property is nullable, so either one can be null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class PurchaseUserParamsResponse(
    @SerializedName(value = "account_id") val obfuscatedAccountId: String?,
    @SerializedName(value = "profile_id") val obfuscatedProfileId: String?
)
