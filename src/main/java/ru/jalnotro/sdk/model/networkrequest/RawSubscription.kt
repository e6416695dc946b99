/*
 * Gson model of a subscription read from JSON, with price, purchase availability, an optional
 * promotion, trial length and price, a comment and a list of advantages.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The JSON key custom_id fills id and the JSON key id fills guid, so {"id":"a","custom_id":"b"}
 * gives id = "b" and guid = "a".
 */
data class RawSubscription(
    @SerializedName(value = "custom_id") val id: String,
    @SerializedName(value = "id") val guid: String,
    @SerializedName(value = "name") val name: String,
    @SerializedName(value = "price") val price: BigDecimal,
    @SerializedName(value = "is_available_for_purchase") val isAvailable: Boolean,
    @SerializedName(value = "promotion") val promotion: PromotionResponse?,
    @SerializedName(value = "trial_period_days") val trialPeriodDays: Int?,
    @SerializedName(value = "trial_period_price") val trialPeriodPrice: BigDecimal?,
    @SerializedName(value = "comment") val comment: String?,
    @SerializedName(value = "advantages") val advantages: List<String>?
)
