/*
 * Page of subscriptions; results and both cursors are nullable.
 */
package ru.jalnotro.sdk.model

data class SubscriptionsPage(
    val results: List<MarketSubscription>?,
    val prevCursor: String?,
    val nextCursor: String?,
)
