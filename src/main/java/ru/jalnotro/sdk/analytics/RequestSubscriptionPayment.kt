/*
 * Subscription payment-request event using the same product_id and price keys; its null action
 * makes YandexMetricaAnalyticsSystem.send ignore it.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketSubscription

data class RequestSubscriptionPayment(
    val subscription: MarketSubscription
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_subscription_payment",
    params = mapOf(
        "product_id" to subscription.id,
        "price" to subscription.cost.value
    )
)
