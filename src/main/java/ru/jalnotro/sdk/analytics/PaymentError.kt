/*
 * Payment error event carrying the session ID and error body as parameters.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentError(val errorBody: String, val sessionId: String) : RawAnalyticsEvent(
    null,
    "payment_error",
    mapOf("session_id" to sessionId, "error_body" to errorBody)
)
