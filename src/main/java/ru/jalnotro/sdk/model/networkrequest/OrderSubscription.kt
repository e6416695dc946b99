package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Модель подписки заказа
 */
data class OrderSubscription(
  @SerializedName(value = "status")
  val status: SubscriptionStatus?,
  @SerializedName(value = "next_payment_date")
  val nextPaymentDate: Date?
)
