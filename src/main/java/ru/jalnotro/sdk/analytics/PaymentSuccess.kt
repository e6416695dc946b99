/*
 * Completed-payment event whose parameters hold the session ID, the product GUID as product_id,
 * and a Float price.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentSuccess(
    val sessionId: String,
    val productGuid: String,
    val price: Float
) : RawAnalyticsEvent("confirmed",
    "uspeshnaya_pokupka",
    mapOf(
        "session_id" to sessionId,
        "product_id" to productGuid,
        "price" to price
    )
)
