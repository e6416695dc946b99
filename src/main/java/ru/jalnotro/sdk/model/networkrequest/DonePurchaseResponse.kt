/*
 * Gson model that nests an order, a product and custom parameters; the JSON "id" lands in token
 * and "confirmed_at" in acknowledgedDate.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only purchaseUserParams is declared nullable.
 */
data class DonePurchaseResponse(
  @SerializedName(value = "id")
  val token: String,
  @SerializedName(value = "order")
  val order: PurchaseOrderResponse,
  @SerializedName(value = "in_app")
  val product: DonePurchaseProductResponse,
  @SerializedName(value = "confirmed_at")
  val acknowledgedDate: Date,
  @SerializedName(value = "custom_parameters")
  val purchaseUserParams: PurchaseUserParamsResponse?
)
