/*
 * Parcelable item contract exposing guid, cost, integer product type and a nullable promotion.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable

interface MarketItem : Parcelable {
    val guid: String
    val promotion: Promotion?
    val cost: Cost
    val productType: Int
}
