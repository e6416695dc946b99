/*
 * Models a purchase for Gson: "id" fills token, and "in_app" and "order" nest the product and the
 * order; a null "purchase_user_params" leaves purchaseUserParams null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import ru.jalnotro.sdk.model.PurchaseUserParams

data class ActivePurchase(
    @SerializedName("id") val token: String,
    @SerializedName("in_app") val product: ActiveProduct,
    @SerializedName("order") val order: PurchaseOrder,
    @SerializedName("purchase_user_params") val purchaseUserParams: PurchaseUserParams?
)
