package ru.jalnotro.sdk.analytics

/**
 * Recorded once when the SDK is initialized.
 */
internal class SdkInit : RawAnalyticsEvent(
    null,
    "sdk_init"
)
