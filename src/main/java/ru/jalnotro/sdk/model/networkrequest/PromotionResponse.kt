/*
 * Gson model of a promotion read from JSON: its identity, an integer discount, the discounted
 * price as BigDecimal for exact amounts, and the start and end dates.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

data class PromotionResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("discount") val discount: Int,
    @SerializedName("discount_price") val discountPrice: BigDecimal,
    @SerializedName("start_at") val startAt: Date,
    @SerializedName("end_at") val endAt: Date
)
