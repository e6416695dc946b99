/*
 * Product payment-request event whose params carry the product id and cost value; its action stays
 * null.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.MarketProduct

data class RequestProductPayment(
    val product: MarketProduct
) : RawAnalyticsEvent(
    eventAction = null,
    eventLabel = "request_product_payment",
    params = mapOf(
        "product_id" to product.id,
        "price" to product.cost.value
    )
)
