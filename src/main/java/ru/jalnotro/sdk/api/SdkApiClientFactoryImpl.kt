/*
 * Builds SdkApiClientImpl instances. Every client shares the application id, managers and user id
 * provider held here. The payment-events and subscriptions-loaded listeners are passed in on each
 * create call, so each client reports to its own caller.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

internal class SdkApiClientFactoryImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val analyticsManager: AnalyticsManager,
    private val paymentManager: PaymentManager,
    private val logsManager: LogsManager,
    private val userIdProvider: UserIdProvider,
) : SdkApiClientFactory {

    /**
     * networkBillingApi is read from networkManager on each call, not captured when the factory is
     * built.
     */
    override fun create(
        paymentEventsListener: PaymentEventsListener,
        subscriptionsLoadedListener: SubscriptionsLoadedListener,
    ): SdkApiClient = SdkApiClientImpl(
        applicationId,
        networkManager.networkBillingApi,
        analyticsManager,
        logsManager,
        paymentManager,
        paymentEventsListener,
        userIdProvider,
        subscriptionsLoadedListener,
    )
}
