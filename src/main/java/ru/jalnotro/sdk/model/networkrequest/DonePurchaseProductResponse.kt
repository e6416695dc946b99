/*
 * Same field mapping as DonePurchaseProduct: the JSON "id" becomes guid and "custom_id" becomes
 * id.
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

data class DonePurchaseProductResponse(
  @SerializedName(value = "id")
  val guid: String,
  @SerializedName(value = "custom_id")
  val id: String,
  @SerializedName(value = "name")
  val name: String
)
