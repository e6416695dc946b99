package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.payment.PaymentEventsListener

/**
 * Builds a new [SdkApiClient] reporting to the given listeners.
 */
internal interface SdkApiClientFactory {
    fun create(
        paymentEventsListener: PaymentEventsListener,
        subscriptionsLoadedListener: SubscriptionsLoadedListener,
    ): SdkApiClient
}
