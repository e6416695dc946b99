package ru.jalnotro.sdk.analytics

/**
 * Recorded when the first page of products or subscriptions is requested.
 */
internal class RequestMarketProducts : RawAnalyticsEvent(
    null,
    "request_market_products"
)
