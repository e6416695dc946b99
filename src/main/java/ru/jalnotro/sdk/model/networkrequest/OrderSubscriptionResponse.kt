package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Модель подписки заказа
 */
data class OrderSubscriptionResponse(
  @SerializedName(value = "id")
  val token: String,
  @SerializedName(value = "is_confirmed")
  val isConfirmed: Boolean,
  @SerializedName(value = "next_payment_date")
  val nextPaymentDate: Date?,
  @SerializedName(value = "order")
  val order: Order,
  @SerializedName(value = "status")
  val status: SubscriptionStatus?,
  @SerializedName(value = "subscription")
  val subscription: Subscription,
  @SerializedName(value = "custom_parameters")
  val purchaseUserParams: PurchaseUserParamsResponse?
)
