/*
 * Models a finished purchase for Gson: "id" fills token, "confirmed_at" is read into
 * acknowledgedDate as a Date, and purchaseUserParams may be null.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date
import ru.jalnotro.sdk.model.PurchaseUserParams

data class DonePurchase(
    @SerializedName("id") val token: String,
    @SerializedName("order") val order: PurchaseOrder,
    @SerializedName("in_app") val product: DonePurchaseProduct,
    @SerializedName("confirmed_at") val acknowledgedDate: Date,
    @SerializedName("purchase_user_params") val purchaseUserParams: PurchaseUserParams?
)
