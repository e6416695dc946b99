package ru.jalnotro.sdk.analytics

/**
 * Sends SDK events to every analytics system.
 */
internal interface AnalyticsManager {
    fun initialize()

    fun record(event: RawAnalyticsEvent)
}
