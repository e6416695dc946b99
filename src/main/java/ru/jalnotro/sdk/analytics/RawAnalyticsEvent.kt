/*
 * Base analytics event: nullable action, a label, and parameters defaulting to empty.
 */
package ru.jalnotro.sdk.analytics

abstract class RawAnalyticsEvent(
    val eventAction: String?,
    val eventLabel: String,
    val params: Map<String, Any> = mapOf()
)
