/*
 * Parcelable model of a market subscription with its identifiers, price, status, expiry date and
 * optional trial, promotion and order details. As a MarketItem it overrides guid, cost and
 * promotion and reports product type 1.
 */
package ru.jalnotro.sdk.model

import kotlinx.parcelize.Parcelize
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import java.util.Date

/**
 * Parcelize generates the Parcelable code, so every property type here must be one it can write to
 * a parcel.
 */
@Parcelize
data class MarketSubscription(
    val id: String,
    override val guid: String,
    val name: String,
    override val cost: Cost,
    val status: SubscriptionStatus,
    val activeUntil: Date?,
    val isAvailable: Boolean,
    override val promotion: Promotion?,
    val trialPeriodInfo: TrialPeriodInfo?,
    val comment: String?,
    val advantages: List<String>?,
    val orderInfo: OrderInfo? = null,
    val purchaseUserParams: PurchaseUserParams? = null
) : MarketItem {
    // Product type code for subscriptions
    override val productType: Int
        get() = 1
}
