/*
 * Gson-mapped product entry from a server response, with each JSON key bound explicitly through
 * SerializedName, and an optional nested promotion.
 */
package ru.jalnotro.sdk.model

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.networkrequest.PromotionResponse
import java.math.BigDecimal

/**
 * The JSON "id" fills guid, while "custom_id" fills the property named id.
 */
internal data class RemoteMarketProduct(
    @SerializedName("id") val guid: String,
    @SerializedName("custom_id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: BigDecimal,
    @SerializedName("description") val description: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("promotion") val promotion: PromotionResponse?,
)
