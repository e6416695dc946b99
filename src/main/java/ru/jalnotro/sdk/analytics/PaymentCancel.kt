/*
 * Analytics event for a cancelled payment, tagged with its session ID.
 */
package ru.jalnotro.sdk.analytics

internal data class PaymentCancel(val sessionId: String) : RawAnalyticsEvent(
    "rejected",
    "neuspeshnaya_pokupka",
    mapOf("session_id" to sessionId)
) {
}
