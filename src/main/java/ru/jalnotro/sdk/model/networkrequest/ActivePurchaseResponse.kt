/*
 * Internal purchase model whose user parameters come from the "custom_parameters" key, not
 * "purchase_user_params", and may be null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

internal data class ActivePurchaseResponse(
    @SerializedName("id") val token: String,
    @SerializedName("in_app") val product: ActiveProductResponse,
    @SerializedName("order") val order: PurchaseOrderResponse,
    @SerializedName("custom_parameters") val purchaseUserParams: PurchaseUserParamsResponse?
)
