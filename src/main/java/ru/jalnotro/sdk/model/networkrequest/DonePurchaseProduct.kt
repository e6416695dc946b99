/*
 * Gson-mapped product record: the JSON "id" fills guid, while "custom_id" fills id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class DonePurchaseProduct(
  @SerializedName(value = "id")
  val guid: String,
  @SerializedName(value = "custom_id")
  val id: String,
  @SerializedName(value = "name")
  val name: String
)
