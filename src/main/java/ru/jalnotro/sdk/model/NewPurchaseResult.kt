/*
 * Result of a new purchase: either a Success carrying product, order and token data or an Error
 * wrapping the thrown cause. The companion factories build a Success from an active purchase or
 * from a subscription awaiting acknowledgement, copying the token and order id, token and test
 * flag unchanged.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

sealed class NewPurchaseResult {
    data class Success(
        val productId: String,
        val productGuid: String,
        val productType: MarketProductType,
        val count: Int,
        val token: String,
        val orderId: String,
        val orderToken: String,
        val isTest: Boolean,
        val purchaseUserParams: PurchaseUserParams?
    ) : NewPurchaseResult()

    data class Error(val throwable: Throwable) : NewPurchaseResult()

    companion object {
        /**
         * Takes the ids from the purchased product, marks the type as REPEATABLE_PURCHASE and
         * always sets count to 1.
         */
        fun from(purchase: ActivePurchase): Success =
            Success(
                purchase.product.id,
                purchase.product.guid,
                MarketProductType.REPEATABLE_PURCHASE,
                1,
                purchase.token,
                purchase.order.id,
                purchase.order.token,
                purchase.order.isTest,
                purchase.purchaseUserParams
            )

        /**
         * Takes the ids from the subscription instead, sets the type to SUBSCRIPTION and also
         * fixes count at 1.
         */
        fun from(purchase: SubscriptionToAcknowledge): Success =
            Success(
                purchase.subscription.id,
                purchase.subscription.guid,
                MarketProductType.SUBSCRIPTION,
                1,
                purchase.token,
                purchase.order.id,
                purchase.order.token,
                purchase.order.isTest,
                purchase.purchaseUserParams
            )
    }
}
