package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Модель заказа
 */
data class Order(
  @SerializedName(value = "amount")
  val amount: BigDecimal,
  @SerializedName(value = "id")
  val id: String,
  @SerializedName(value = "token")
  val token: String,
  @SerializedName(value = "is_test")
  val isTest: Boolean = false
)
